package com.elberex.core.parser

import com.elberex.core.app.BaseApp
import com.elberex.core.convertTemplateUrlCompanyId
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Singleton

@Singleton
class ModuleLinkParser : LinkParser<ModuleParsedData> {

    private val webUrl: String by lazy {
        BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()
    }

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val companyIdProvider: CompanyIdProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java)
    }

    override fun parse(deeplink: Deeplink): ModuleParsedData {
        val companyId = companyIdProvider.get()
        // Segments are read in order: company id, module type, module id
        val companySegment = deeplink.nextSegmentOrNull
        // Each segment is read only when the previous one existed, so a short link stops consuming
        // segments early.
        val type = companySegment?.let { deeplink.nextSegmentOrNull }
        val id = type?.let { deeplink.nextSegmentOrNull }
        // A missing segment, a non-numeric module id or a company segment that is not the current
        // company id leads to the dashboard instead of the requested module.
        if (type == null || id == null || id.toIntOrNull() == null || companySegment?.toIntOrNull() != companyId) {
            val url = Url(webUrl).apply {
                configurationManager.configuration.branding?.companyId?.let { convertTemplateUrlCompanyId(it) }
            }
            return ModuleParsedData(
                Deeplink(url.stringUrl),
                "dashboard",
                configurationManager.getSupportModuleConfiguration("dashboard")?.id ?: configurationManager.firstVisibleModule.id
            )
        }
        val isReplace = deeplink.getQueryOrNull("isReplaceScreen")?.toBoolean() ?: false
        // The id segment was already checked to be numeric above, so toInt does not throw here.
        return ModuleParsedData(deeplink, type, id.toInt(), isReplace)
    }
}
