package com.elberex.core.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import javax.inject.Inject

/**
 * Opens a link outside the app (browser or the app that handles it).
 */
open class OpenLinkAction @Inject constructor(private val context: Context) {

    open fun open(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
