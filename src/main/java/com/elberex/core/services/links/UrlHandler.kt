package com.elberex.core.services.links

import android.content.Context

/**
 * Opens a link: a company link inside the app, any other outside it; false when nothing can.
 */
interface UrlHandler {
    fun handleUrl(context: Context, url: String): Boolean
}
