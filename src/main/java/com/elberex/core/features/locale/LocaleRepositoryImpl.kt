package com.elberex.core.features.locale

import android.content.Context
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.keyvaluestore.KeyValueStore
import java.util.Locale

/**
 * [LocaleRepository] over the language settings of the company configuration; the choices made
 * on this device are kept in the key-value store.
 */
class LocaleRepositoryImpl(
    private val context: Context,
    private val configurationManager: ConfigurationManager,
    private val store: KeyValueStore
) : LocaleRepository {

    private val settings: ConfigurationBean.LanguageSettingsModel?
        get() = configurationManager.getConfiguration().languageSettings

    private fun ConfigurationBean.LanguageSettingsModel.LocaleItem.toModel() =
        LocaleModel(id, Locale.forLanguageTag(localeTag))

    private val fallback = LocaleModel(Locale.US.language, Locale.US)

    override fun getInterfaceLocaleList(): List<LocaleModel> =
        settings?.interfaceLanguageList?.map { it.toModel() }?.takeIf { it.isNotEmpty() } ?: listOf(defaultInterfaceLocale)

    override fun getContentLocales(): List<LocaleModel> =
        settings?.contentLanguageList?.map { it.toModel() }?.takeIf { it.isNotEmpty() } ?: listOf(contentLanguageOfCompany())

    override fun getDefaultInterfaceLocale(): LocaleModel = settings?.interfaceLanguage?.toModel() ?: fallback

    private fun contentLanguageOfCompany(): LocaleModel = settings?.contentLanguage?.toModel() ?: fallback

    /** The interface language in use: the chosen one, else the company's default. */
    override fun getInterfaceLocale(): LocaleModel =
        store.getString(KEY_INTERFACE)?.let { id -> interfaceLocaleList.firstOrNull { it.id == id } } ?: defaultInterfaceLocale

    override fun setInterfaceLocale(locale: LocaleModel?) {
        store.setString(KEY_INTERFACE, locale?.id)
    }

    override fun getContentLocale(): LocaleModel? =
        store.getString(KEY_CONTENT)?.let { id -> contentLocales.firstOrNull { it.id == id } }

    override fun setContentLocale(locale: LocaleModel?) {
        store.setString(KEY_CONTENT, locale?.id)
    }

    override fun getInterfaceLanguage(): LocaleModel = interfaceLocale

    override fun getContentLanguage(): LocaleModel = contentLocale ?: contentLanguageOfCompany()

    override fun isInterfaceLocaleExists(): Boolean {
        val chosen = store.getString(KEY_INTERFACE) ?: return true
        return interfaceLocaleList.any { it.id == chosen }
    }

    override fun getInterfaceLocaleSameDefault(): LocaleModel {
        val device = Locale.getDefault()
        return interfaceLocaleList.firstOrNull { it.locale.language == device.language } ?: defaultInterfaceLocale
    }

    @Suppress("DEPRECATION")
    override fun applyInterfaceLocale() {
        val locale = interfaceLanguage.locale
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private companion object {
        const val KEY_INTERFACE = "interface_locale_id"
        const val KEY_CONTENT = "content_locale_id"
    }
}
