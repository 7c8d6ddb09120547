package com.elberex.profile.screens.profile_settings.locale

import com.elberex.core.services.LocaleModel

/** A row of the language list: the language and whether it is the chosen row. */
class LocaleItem(
    val locale: LocaleModel,
    var selected: Boolean = false
) {
    /** Stable per language, from the language's id. */
    val id: Long
        get() = locale.id.hashCode().toLong()
}
