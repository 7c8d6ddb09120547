package com.elberex.core.view.webview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Lets a web page's video go full screen: the video view is laid over [container] and [content]
 * (the web view or its parent) is hidden until the page leaves full screen.
 */
open class FullScreenChromeClient(
    private val container: ViewGroup,
    private val content: ViewGroup
) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        content.visibility = View.GONE
    }

    override fun onHideCustomView() {
        val view = customView ?: return
        container.removeView(view)
        content.visibility = View.VISIBLE
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }
}
