/*
 * Base for converters that turn an incoming link of one path type into an app link for the
 * application state. convertUrlOrDefault tries the subclass's convert, adds queries and state
 * flags, and keeps the result only for an available module, otherwise rebuilding a type-and-number
 * path on the web address.
 */
package com.elberex.core.parser

import com.elberex.core.app.BaseApp
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule

abstract class UrlConverter(val type: String) {

    /**
     * Looked up again on every access, so configuration changes are seen.
     */
    protected val supportConfiguration: ConfigurationModule?
        get() = configurationManager.getSupportModuleConfiguration(type)

    protected val webUrl: String by lazy {
        BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()
    }

    protected val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    protected val moduleAvailabilityProvider: ModuleAvailabilityProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleAvailabilityProvider::class.java)
    }

    open fun forType(segment: String?): Boolean {
        return segment == type
    }

    abstract fun convert(url: Url, state: ApplicationState): Url?

    /** A link into the app: the app's web address with [segments] as its path, then [block] on it. */
    protected fun url(vararg segments: String, block: Url.() -> Unit = {}): Url =
        Url(webUrl).addPathSegments(*segments).apply(block)

    fun convertUrlOrDefault(url: Url, state: ApplicationState): Url? {
        // Without a support configuration for this type nothing is converted, not even by the
        // fallback.
        supportConfiguration ?: return null
        return convert(url, state)?.apply {
            url.queries.forEach { addQuery(it.key, it.value) }
            // Minimized or opened apps get isSkipHomeScreen, a killed app gets isReplaceScreen,
            // and any other state gets neither flag.
            if (state == ApplicationState.MINIMIZED_APP || state == ApplicationState.OPENED_APP) {
                addQuery("isSkipHomeScreen", true)
            }
            if (state == ApplicationState.KILLED_APP) {
                addQuery("isReplaceScreen", true)
            }
        }?.let {
            // The third path segment is taken as the module id; a non-numeric id or an unavailable
            // module sends control to the fallback below.
            val moduleId = it.pathSegments[2].toIntOrNull() ?: return@let null
            if (moduleAvailabilityProvider.isModuleAvailable(moduleId)) {
                it
            } else null
        } ?: run {
            if (url.like("/$type/{int}")) {
                // The second segment is the number matched above; with no module configuration for
                // it the whole call returns null.
                configurationManager.getModuleConfiguration(url.pathSegments[1].toInt()) ?: return null
                val webModuleUrl = Url(webUrl)
                webModuleUrl.pathSegments.addAll(url.pathSegments)
                webModuleUrl.queries.putAll(url.queries)
                // A killed app gets no flag here; otherwise extra info in the link means skipping
                // the home screen, and its absence means replacing the screen.
                if (state != ApplicationState.KILLED_APP) {
                    if (webModuleUrl.hasAdditionalInfo()) {
                        webModuleUrl.addQuery("isSkipHomeScreen", true)
                    } else {
                        webModuleUrl.addQuery("isReplaceScreen", true)
                    }
                }
                webModuleUrl
            } else null
        }
    }
}
