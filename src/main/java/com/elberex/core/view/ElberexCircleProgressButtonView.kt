package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

/**
 * A button that can turn into a spinner while its action runs ([showLoading]) and back
 * ([showButton]).
 */
class ElberexCircleProgressButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : ElberexButtonView(context, attrs, defStyleAttr) {

    private var savedText: CharSequence? = null
    private val spinner = CircularProgressDrawable(context).apply {
        setStyle(CircularProgressDrawable.DEFAULT)
        setColorSchemeColors(currentTextColor)
        // It has no size of its own: a square just holding the default ring (7.5 dp radius, 2.5 dp stroke).
        (20 * resources.displayMetrics.density).toInt().let { setBounds(0, 0, it, it) }
    }

    fun showLoading() {
        if (savedText == null) savedText = text
        text = null
        isClickable = false
        setCompoundDrawablesRelative(null, spinner, null, null)
        spinner.start()
    }

    fun showButton() {
        spinner.stop()
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        // A text set while loading stays; otherwise the text from before loading comes back.
        if (text.isNullOrEmpty()) savedText?.let { text = it }
        savedText = null
        isClickable = true
    }
}
