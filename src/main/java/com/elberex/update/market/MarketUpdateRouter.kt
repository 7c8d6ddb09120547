package com.elberex.update.market

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.elberex.update_api.UpdateRouter

/**
 * Opens the new build's link (its store page or the download) in the app that handles it.
 */
internal class MarketUpdateRouter(private val activity: Activity) : UpdateRouter {

    override fun openBrowser(url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
