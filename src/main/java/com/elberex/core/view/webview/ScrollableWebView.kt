/*
 * Extends WebView so that each scroll change is passed on, after the base handling, to one
 * optional listener with the new horizontal and vertical offsets.
 */
package com.elberex.core.view.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A web view that tells a listener where it has been scrolled to.
 */
class ScrollableWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    interface OnScrollChangeListener {
        fun onScrollChanged(scrollableWebView: ScrollableWebView, l: Int, t: Int)
    }

    private var scrollChangeListener: OnScrollChangeListener? = null

    /**
     * Only one listener is kept: a new call replaces it, and null removes it.
     */
    fun setOnScrollChangeListener(listener: OnScrollChangeListener?) {
        scrollChangeListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangeListener?.onScrollChanged(this, l, t)
    }
}
