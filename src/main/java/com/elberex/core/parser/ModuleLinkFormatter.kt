/*
 * Builds a module's web link: the deeplink web address, with the branding company id filled in
 * when present, plus the module's type and id as path segments; an unknown id falls back to the
 * first visible module.
 */
package com.elberex.core.parser

import com.elberex.core.app.BaseApp
import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.services.configuration.ConfigurationManager

class ModuleLinkFormatter : LinkFormatter<Int> {

    private val webUrl: String by lazy {
        BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()
    }

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    override fun format(data: Int): String {
        val url = configurationManager.getModuleConfiguration(data) ?: configurationManager.firstVisibleModule
        return StringBuilder().apply {
            val urlWithId = Url(webUrl)
            configurationManager.configuration.branding?.companyId?.let { urlWithId.convertTemplateUrlCompanyId(it) }
            append(urlWithId.stringUrl)
            // For a module of type news with id 7 this appends /news/7.
            append("/${url.type}/${url.id}")
        }.toString()
    }

}
