package com.elberex.core.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.parser.Url
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/**
 * Opens a link: the app's own module links (company, module type, module id) in the app, any other
 * outside the app (browser or the app that handles it).
 */
open class OpenLinkAction @Inject constructor(private val context: Context) {

    open fun open(url: String) {
        if (isModuleLink(url)) {
            BaseApp.getApplication().moduleManager.route(url)
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isModuleLink(url: String): Boolean {
        val assembly = BaseApp.getApplication().assembly
        if (!assembly.getInstance(WebUrlRegExpDeeplinkProvider::class.java).get().matches(url)) return false
        val segments = Url(url).pathSegments
        val module = segments.getOrNull(2)?.toIntOrNull()?.let { assembly.getInstance(ConfigurationManager::class.java).getModuleConfiguration(it) }
        return module != null && module.type == segments.getOrNull(1)
    }
}
