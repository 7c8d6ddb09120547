package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * The languages of the company: every language (id and locale such as "en_US"), the interface
 * language, the content language, and the ids content exists in.
 */
class LanguageSettingsDto(
    val languages: List<Language>?,
    val uiLang: String?,
    val sourceLang: String?,
    val langList: List<String>?
) : Serializable {
    class Language(val id: String, val locale: String?) : Serializable
}
