/*
 * Sets up a text view as a centred badge on an oval background filled with one fixed colour; the
 * caller supplies the text and the size.
 */
package com.elberex.core.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A small round mark ("new", a count) drawn in the accent colour.
 */
class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        // The shape follows the view's bounds, so the view must be square for the badge to look
        // round.
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFFE5484D.toInt())
        }
    }
}
