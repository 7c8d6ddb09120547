/*
 * Styles quoted text through a single span. It reserves the theme's margin on every line, draws
 * the quote drawable in that margin, and sets the text size for both measuring and drawing.
 */
package com.elberex.core.utils.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.TextPaint
import android.text.style.LeadingMarginSpan
import android.text.style.MetricAffectingSpan

/**
 * A block quote: the quote drawable at the start of each line, the text indented and sized by
 * the theme.
 */
class ElberexBlockQuoteSpan(private val theme: ElberexMarkwonTheme) : MetricAffectingSpan(), LeadingMarginSpan {

    /**
     * The margin is the same on first and following lines, so wrapped lines stay aligned.
     */
    override fun getLeadingMargin(first: Boolean): Int = theme.blockQuoteMargin

    override fun drawLeadingMargin(
        c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence?, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        val drawable = theme.blockQuoteDrawable ?: return
        // Falls back to a quarter of the margin when the drawable has no intrinsic width. For
        // example, a margin of 40 px gives a 10 px bar.
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: (theme.blockQuoteMargin / 4)
        // In right-to-left text (dir < 0) x is the right edge, so the bar extends leftwards from
        // it.
        val left = if (dir > 0) x else x - width
        drawable.setBounds(left, top, left + width, bottom)
        drawable.draw(c)
    }

    /**
     * Measuring and drawing apply the same size, so the line heights match what is painted.
     */
    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    private fun apply(paint: TextPaint) {
        // A size of 0 keeps the surrounding text size.
        if (theme.blockQuoteTextSize > 0) paint.textSize = theme.blockQuoteTextSize
    }
}
