package com.elberex.core.utils

import android.widget.TextView

/**
 * Puts text with links into a text view so that a tap on a company link stays in the app.
 */
interface DeepLinkHandler {
    fun handle(textView: TextView, html: CharSequence, onDeepLinkHandling: (() -> Unit)? = null)
}
