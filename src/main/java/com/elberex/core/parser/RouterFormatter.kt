/*
 * Base for route link formatters: each link starts from the module link for the data's module id,
 * a subclass appends its arguments in formatArguments, and leading and trailing slashes are then
 * trimmed.
 */
package com.elberex.core.parser

import android.content.Context
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

abstract class RouterFormatter<T : RouterFormatterArguments> : LinkFormatter<T> {

    private val moduleFormatter: ModuleLinkFormatter by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleLinkFormatter::class.java)
    }

    protected val webLink: String by lazy {
        val context = BaseApp.getApplication().assembly.getInstance(Context::class.java)
        val configuration = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java).configuration
        "${context.getString(R.string.config_web_scheme)}://${configuration.branding?.domain ?: context.getString(R.string.config_web_host)}/${configuration.companyId}"
    }

    override fun format(data: T): String {
        val moduleFormat = moduleFormatter.format(data.moduleId)
        val url = Url(moduleFormat)
        return formatArguments(data, url).trim('/')
    }

    open fun formatWebUrl(data: T): String {
        return format(data)
    }

    protected abstract fun formatArguments(data: T, url: Url): String
}
