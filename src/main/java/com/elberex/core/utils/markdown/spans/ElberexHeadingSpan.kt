/*
 * Makes heading text bold in the size the theme gives for its level, applied both when measuring
 * and when drawing.
 */
package com.elberex.core.utils.markdown.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * A heading: bold, in the theme's size of its [level].
 */
class ElberexHeadingSpan(private val theme: ElberexMarkwonTheme, private val level: Int) : MetricAffectingSpan() {

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    private fun apply(paint: TextPaint) {
        // A zero size from the theme keeps the paint's current size. Only the bold typeface is
        // applied then.
        theme.headingSize(level).takeIf { it > 0 }?.let { paint.textSize = it }
        paint.typeface = Typeface.create(paint.typeface, Typeface.BOLD)
    }
}
