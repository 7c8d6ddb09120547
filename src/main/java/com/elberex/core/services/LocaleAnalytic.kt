/*
 * Reports interface-locale events to the analytics tracker: a requested switch, a switch to a
 * locale that does not exist, and the moment a new locale is actually applied. The single piece of
 * shared state is storedInterfaceLocale, the last interface locale known to this singleton.
 * sendChangeInterfaceLocale records the locale being left, so that a later
 * sendInterfaceLocaleAppliedEvent can report the "from" side of the change. The applied event is
 * sent only when the applied locale differs from the stored one and a stored value exists. Each
 * event includes the locale of the activity Context's resources, or of the new Context for the
 * applied event, so what resources show can be compared with what was requested.
 */
package com.elberex.core.services

import android.content.Context
import com.elberex.core.annotations.ActivityContext
import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import java.util.Locale
import javax.inject.Singleton

@Singleton
class LocaleAnalytic {

    /**
     * Resolved from the application assembly on first use, not at construction, so the instance
     * can be created before AnalyticManager is available.
     */
    private val tracker: AnalyticManager by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    /**
     * Null until either sendChangeInterfaceLocale or the first sendInterfaceLocaleAppliedEvent
     * sets it; sendInterfaceLocaleNotExistsEvent never changes it.
     */
    private var storedInterfaceLocale: Locale? = null

    fun sendInterfaceLocaleNotExistsEvent(
        current: LocaleModel,
        switchTo: LocaleModel,
        list: List<LocaleModel>
    ) {
        // Reads resources_locale from the Context registered under ActivityContext, and sends ""
        // if the configuration has no locale. available_locales joins ids with the default ", "
        // separator, so ids en and de become "en, de".
        tracker.sendAction(
            actionName = "interface_locale_not_exists_event",
            attributes = arrayOf(
                Attribute(
                    key = "resources_locale",
                    value = BaseApp.getApplication().assembly.getNamedInstance(Context::class.java, ActivityContext::class.java).resources.configuration.locale?.toLanguageTag()
                        ?: ""
                ),
                Attribute(
                    key = "change_from_id",
                    value = current.id
                ),
                Attribute(
                    key = "change_from_locale",
                    value = current.locale.toLanguageTag()
                ),
                Attribute(
                    key = "change_to_id",
                    value = switchTo.id
                ),
                Attribute(
                    key = "change_to_locale",
                    value = switchTo.locale.toLanguageTag()
                ),
                Attribute(
                    key = "available_locales",
                    value = list.joinToString { it.id },
                )
            )
        )
    }

    fun sendChangeInterfaceLocale(
        currentLocale: LocaleModel,
        switchToLocale: LocaleModel,
        defaultLocale: LocaleModel,
        interfaceLocaleList: List<LocaleModel>
    ) {
        // Stores the locale being left before the event is sent, so the applied event that follows
        // can report it as change_from_locale.
        storedInterfaceLocale = currentLocale.locale
        tracker.sendAction(
            actionName = "interface_locale_change_event",
            attributes = arrayOf(
                Attribute(
                    key = "resources_locale",
                    value = BaseApp.getApplication().assembly.getNamedInstance(Context::class.java, ActivityContext::class.java).resources.configuration.locale?.toLanguageTag()
                        ?: ""
                ),
                Attribute(
                    key = "default_locale",
                    value = defaultLocale.locale.toLanguageTag()
                ),
                Attribute(
                    key = "change_from_id",
                    value = currentLocale.id
                ),
                Attribute(
                    key = "change_from_locale",
                    value = currentLocale.locale.toLanguageTag()
                ),
                Attribute(
                    key = "change_to_id",
                    value = switchToLocale.id
                ),
                Attribute(
                    key = "change_to_locale",
                    value = switchToLocale.locale.toLanguageTag()
                ),
                Attribute(
                    key = "available_locales",
                    value = interfaceLocaleList.joinToString { it.id },
                )
            )
        )
    }

    fun sendInterfaceLocaleAppliedEvent(newContext: Context, interfaceLocale: Locale) {
        // Copied into a local val because the property is a mutable var, so only the local copy
        // can be smart-cast to non-null inside the branch.
        val storedInterfaceLocale = this.storedInterfaceLocale
        // Example: sendChangeInterfaceLocale with current en stores en. Applying de then sends en
        // to de and stores de, and applying de again sends nothing.
        if (interfaceLocale != storedInterfaceLocale) { //if new locale applied
            // On the first application with nothing stored, no event is sent and the locale is
            // only recorded below, so startup does not look like a change.
            if (storedInterfaceLocale != null) {
                // The default locale and the available list come from LocaleRepository at send
                // time, not from the values passed to sendChangeInterfaceLocale.
                val localeRepository =
                    BaseApp.getApplication().assembly.getInstance(LocaleRepository::class.java)
                tracker.sendAction(
                    actionName = "interface_locale_apply_event",
                    attributes = arrayOf(
                        Attribute(
                            key = "resources_locale",
                            value = newContext.resources.configuration.locale?.toLanguageTag()
                                ?: ""
                        ),
                        Attribute(
                            key = "default_locale",
                            value = localeRepository.getDefaultInterfaceLocale().locale.toLanguageTag()
                        ),
                        Attribute(
                            key = "change_from_locale",
                            value = storedInterfaceLocale.toLanguageTag()
                        ),
                        Attribute(
                            key = "change_to_locale",
                            value = interfaceLocale.toLanguageTag()
                        ),
                        Attribute(
                            key = "available_locales",
                            value = localeRepository.getInterfaceLocaleList()
                                .joinToString { it.id },
                        )
                    )
                )
            }
            // Updated even when no event was sent, so the next comparison is made against the
            // locale that is actually applied.
            this.storedInterfaceLocale = interfaceLocale
        }
    }
}
