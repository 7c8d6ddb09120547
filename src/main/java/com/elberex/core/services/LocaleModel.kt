package com.elberex.core.services

import java.util.Locale

/**
 * A language the company offers: its id on the server, its locale and its name in itself
 * ("Deutsch").
 */
data class LocaleModel(val id: String, val locale: Locale) {
    val displayName: String
        get() = locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }

    /** The same as [displayName]. */
    val name: String
        get() = displayName
}
