package com.elberex.learningprograms.screens.longread2

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Lets a video in a long read page go full screen: the player's view is laid over the activity's
 * content while shown, and the page comes back when it is closed.
 */
internal class LongReadPageWebChromeClient(
    private val holder: LongReadPagesAdapter.LongReadPageHolder,
    private val contentRoot: ViewGroup,
    private val webView: WebView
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
        contentRoot.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        webView.visibility = View.INVISIBLE
    }

    override fun onHideCustomView() {
        customView?.let { contentRoot.removeView(it) }
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        webView.visibility = View.VISIBLE
        holder.itemView.requestLayout()
    }
}
