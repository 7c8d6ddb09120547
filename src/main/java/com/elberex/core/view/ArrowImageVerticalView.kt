/*
 * A FrameLayout that inflates an arrow image layout into itself when constructed and flips that
 * arrow between 0 and 180 degrees of rotation on each toggle.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.elberex.core.R_2

class ArrowImageVerticalView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The lookup is deferred until first use, which comes after init has added the inflated
     * layout, so the arrow is found inside it.
     */
    private val arrow by lazy { findViewById<AppCompatImageView>(R_2.id.vertical_arrow) }

    init {
        init()
    }

    fun toggle() {
        // Any rotation other than exactly 180, such as 90, becomes 180.
        arrow.rotation = if (arrow.rotation == 180f) 0f else 180f
    }

    private fun init() {
        addView(inflate(context, R_2.layout.arrow_image_component_view, null))
    }
}
