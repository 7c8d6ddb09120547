/*
 * Keeps the interface locale as a language tag in private preferences and sets a changed flag
 * whenever a different locale is stored. onAttach gives activities a context whose configuration
 * carries that locale, and isContentLocaleChanged reports the flag until setLocaleUpdated clears
 * it.
 */
package com.elberex.core.app

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The interface locale of the app: activities wrap their context with it (onAttach). It is kept in
 * the app's preferences; a change marks the content for reloading until setLocaleUpdated.
 */
@Singleton
open class LocaleManager @Inject constructor(private val context: Context) {

    /**
     * Opened on first use, so building the manager reads no preferences.
     */
    private val preferences by lazy { context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE) }

    open fun getInterfaceLocale(): Locale {
        val tag = preferences.getString(KEY_LOCALE, null)
        // No tag, or an empty one, falls back to the device default locale.
        return if (tag.isNullOrEmpty()) Locale.getDefault() else Locale.forLanguageTag(tag)
    }

    open fun setInterfaceLocale(locale: Locale) {
        // Setting the locale already in effect, including the default when no tag is stored,
        // writes nothing and leaves the flag as it is.
        if (locale != getInterfaceLocale()) {
            preferences.edit().putString(KEY_LOCALE, locale.toLanguageTag()).putBoolean(KEY_CHANGED, true).apply()
        }
    }

    open fun onAttach(base: Context): Context {
        val locale = getInterfaceLocale()
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        return base.createConfigurationContext(configuration)
    }

    open fun isContentLocaleChanged(): Boolean = preferences.getBoolean(KEY_CHANGED, false)

    open fun setLocaleUpdated() {
        preferences.edit().putBoolean(KEY_CHANGED, false).apply()
    }

    private companion object {
        const val PREFERENCES = "locale_manager"
        const val KEY_LOCALE = "interface_locale"
        const val KEY_CHANGED = "content_locale_changed"
    }
}
