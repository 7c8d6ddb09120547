/*
 * Builds the button's look in code from two fields, style and colour. Each setter stores its value
 * and calls applyStyle, which replaces the background with a new rounded drawable and sets the
 * text colour to match. A disabled button is dimmed through alpha rather than through its
 * drawable.
 */
package com.elberex.core.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's main button: a rounded button that is either filled with the accent colour or only
 * outlined by it. The colour can be changed at run time (branding, banners).
 */
open class ElberexButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    enum class Style { Filled, Outline }

    private var style: Style = Style.Filled

    @ColorInt
    private var styleColor: Int = DEFAULT_COLOR

    /**
     * Must stay below the style and colour fields: Kotlin runs initializers in the order they are
     * written, and applyStyle needs both fields already set.
     */
    init {
        isAllCaps = false
        applyStyle()
    }

    fun setStyle(style: Style) {
        this.style = style
        applyStyle()
    }

    fun setStyleColor(@ColorInt color: Int) {
        styleColor = color
        applyStyle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Dimming uses alpha, so a disabled button keeps its drawable and its colours.
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private fun applyStyle() {
        val density = resources.displayMetrics.density
        val shape = GradientDrawable().apply {
            cornerRadius = CORNER_DP * density
            when (style) {
                Style.Filled -> setColor(styleColor)
                Style.Outline -> {
                    setColor(Color.TRANSPARENT)
                    // The stroke width is cut to whole pixels: 1 dp at density 2.75 gives 2 px.
                    setStroke((STROKE_DP * density).toInt(), styleColor)
                }
            }
        }
        background = shape
        // A filled button has white text; an outlined button draws its text in the style colour.
        setTextColor(ColorStateList.valueOf(if (style == Style.Filled) Color.WHITE else styleColor))
    }

    companion object {
        private val DEFAULT_COLOR = Color.parseColor("#2F6FED")
        private const val CORNER_DP = 8f
        private const val STROKE_DP = 1f
        private const val DISABLED_ALPHA = 0.5f
    }
}
