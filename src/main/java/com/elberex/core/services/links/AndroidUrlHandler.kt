/*
 * Opens a URL either inside this app or in another app. URLs that match the configured web scheme,
 * host and path start a LauncherIntent. Any other URL becomes an ACTION_VIEW intent with a
 * lowercased scheme, shown through a chooser. The Boolean result tells whether an activity was
 * started.
 */
package com.elberex.core.services.links

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.elberex.core.R_2
import com.elberex.core.app.LauncherIntent
import java.util.Collections
import java.util.Locale
import kotlin.text.Regex

class AndroidUrlHandler : UrlHandler {

    override fun handleUrl(context: Context, url: String): Boolean {
        val scheme = context.getString(R_2.string.config_web_scheme)
        val host = context.getString(R_2.string.config_web_host_name)
        val path = context.getString(R_2.string.config_web_path)
        return if (Regex(String.format("^%s://.*%s%s/.*", scheme, host, path)).matches(url)) {
            context.startActivity(LauncherIntent(url))
            true
        } else {
            val intent = Intent(Intent.ACTION_VIEW).setData(
                normalizeScheme(Uri.parse(url))
            )
            try {
                context.startActivity(Intent.createChooser(intent, null))
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        }
    }

    private fun normalizeScheme(uri: Uri): Uri {
        // A URI without a scheme is returned unchanged.
        val scheme = uri.scheme ?: return uri
        val lowercaseScheme = scheme.lowercase(Locale.ROOT)
        if (scheme != lowercaseScheme) {
            return uri.buildUpon().scheme(lowercaseScheme).build()
        }
        return uri
    }

    /** Return whether the given intent can be launched.  */
    private fun hasAppToHandleIntent(context: Context, intent: Intent): Boolean {
        val manager: PackageManager = context.packageManager
        val infos =
            manager.queryIntentActivities(intent, 0)
        Collections.sort(
            infos,
            ResolveInfo.DisplayNameComparator(manager)
        )
        return infos.size > 0
    }

}
