/*
 * Keeps one company's configuration as a single ORMLite row. The second constructor builds it from
 * a network ConfigurationDto. Most nested objects are stored as serialized blobs, and the support
 * chat and language settings go through their own persister classes. The constructor normalizes
 * the DTO: it picks at most one support chat, copies registration availability into the settings
 * map, and builds the language model from the RTL flag. Read-only properties then decode values
 * from the string settings map, falling back to defaults when a key is missing.
 */
package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.toBoolean
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.util.Locale

@DatabaseTable
class ConfigurationBean : Serializable {
    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var settings: HashMap<String, String> = HashMap()

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var authTypes = ArrayList<AuthTypeDto>()

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var passwordPolicy = ArrayList<PasswordPolicyDTO>()

    // Not stored in the database.
    var modules: List<ConfigurationModule> = ArrayList()

    @DatabaseField(id = true)
    var id = 0

    @DatabaseField(columnName = COLUMN_COMPANY_ID)
    var companyId = 0

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var company: ConfigurationCompanyBean? = null

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var groups: ConfigurationGroupsBean? = null

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var support: ConfigurationSupportBean? = null

    @DatabaseField(persisterClass = ChatPersister::class)
    var supportChat: SupportChat? = null

    @DatabaseField
    var updatedAt = 0L

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var branding: CompanyBrandingDto? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var registration: RegistrationDto? = null

    @JvmField
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var credentialsSettings: CredentialSettingsDTO? = null

    @DatabaseField(persisterClass = LanguageSettingsPersister::class)
    var languageSettings: LanguageSettingsModel? = null

    constructor()

    /**
     * The order of assignments matters. Settings must be replaced before the registration flag is
     * written into them, or the flag would be lost. Settings must also be assigned before
     * languageSettings is built, because isRtlEnabled reads them.
     */
    constructor(companyId: Int, dto: ConfigurationDto) {
        this.companyId = companyId
        company = dto.company
        groups = dto.groups
        // A support bean is created even when dto.support is null. In that case its contact fields
        // become null and timeDelay keeps the bean's own default.
        support = ConfigurationSupportBean().apply {
            faq = dto.support?.faqUrl
            phone = dto.support?.phoneAccount
            mail = dto.support?.supportMail
            telegram = dto.support?.telegramAccount
            timeDelay = dto.support?.supportTimeDelay ?: timeDelay
        }
        // The first chat with a non-empty key is used: Intercom, then Carrot, then Dashly
        supportChat = dto.support?.let { support -> support.intercom
            ?.takeIf { intercom -> intercom.androidKey.isNotEmpty() }
            ?.let { intercom ->
                SupportChat.Intercom(
                    apiKey = intercom.androidKey,
                    appId = intercom.appId
                )
            } ?: support.carrot
            ?.takeIf { carrot -> carrot.apiKey.isNotEmpty() }
            ?.let { carrot ->
                SupportChat.Carrot(
                    apiKey = carrot.apiKey,
                    appId = carrot.apiKey.split("-").firstOrNull() ?: "",
                    userAuthKey = carrot.userAuthKey
                )
            } ?: support.dashly
            ?.takeIf { dashly -> dashly.apiKey.isNotEmpty() }
            ?.let { dashly ->
                SupportChat.Dashly(
                    apiKey = dashly.apiKey,
                    appId = dashly.apiKey.split("-").firstOrNull() ?: "",
                    userAuthKey = dashly.userAuthKey)
            }
        }
        // A settings map from the DTO replaces the whole map. When the DTO has none, the empty map
        // from the field initializer stays.
        settings = dto.settings ?: settings
        updatedAt = dto.updatedAt ?: updatedAt
        // The DTO holds a plain List, while this field must be an ArrayList for the serialized
        // column, so the items are copied into a new one.
        authTypes = ArrayList(dto.authTypes)
        passwordPolicy = dto.passwordPolicy ?: passwordPolicy
        branding = dto.branding
        registration = dto.registrationSettings
        // This runs after the settings map has been replaced, so the registration flag is added to
        // whichever map ended up in use.
        dto.registrationSettings?.let {
            val isAvailable = it.isRegistrationAvailable
            settings[SETTING_REGISTRATION_ENABLED] = isAvailable.toString()
        }
        credentialsSettings = dto.credentialsSettings
        // If this ran before settings were assigned, isRtlEnabled would see an empty map and
        // return false. Arabic would then always be filtered out of the language list.
        languageSettings = dto.languageSettings?.let { LanguageSettingsModel(it, isRtlEnabled) }
    }

    fun getAuthByType(type: String): AuthTypeDto? {
        return authTypes.find { it.type == type }
    }

    /**
     * Returns a type only when there is exactly one auth type. With zero or several, the result is
     * null.
     */
    val singleAuthType: String? get() = if (authTypes.size == 1) authTypes.first().type else null

    val isFewAuth: Boolean get() = authTypes.size > 1

    /**
     * Branding images are used only when useCustomBranding equals 1. Any other value, or null
     * branding, gives null.
     */
    val logo: Image? get() = if (branding?.useCustomBranding == 1) branding?.logoForToolbar else null

    val sidebarImage: Image? get() = if (branding?.useCustomBranding == 1) branding?.sidebarImage else null

    /**
     * A missing key gives false.
     */
    val isAllowPdfShare: Boolean get() = settings[SETTING_ALLOW_PDF_SHARING]?.toBoolean() ?: false

    val isInternetWarningEnabled: Boolean
        get() = settings[SETTING_INTERNET_WARNING_ENABLED]?.toBoolean() ?: false

    /**
     * Minimum elements count for hidden sections
     * **Default value 2**
     */
    val minSectionCount: Int get() = settings[SHOW_MAX_ELEMENTS_IN_SECTION]?.toIntOrNull() ?: 2

    fun canInterruptTest(): Boolean = settings[SETTING_CAN_INTERRUPT_TEST]?.toBoolean() ?: false

    /**
     * Only the exact string "1" turns the news feed on.
     */
    val isNewsFeedEnabled: Boolean get() = settings[SHOW_NEEWS_FEED_TAB] == "1"

    /**
     * Check registration is available
     */
    val isRegistrationEnabled: Boolean
        get() = registration?.isRegistrationAvailable?.toBoolean() ?: false

    /**
     * Trackable Events from Elastic which were set on backend
     */
    val elasticTrackableEvents: String get() = settings[ELASTIC_TRACKABLE_EVENTS] ?: ""

    /**
     * API timeout from the settings, or null if it is not set
     */
    val apiTimeout: Int? get() = settings[API_TIMEOUT]?.toInt()

    val isRtlEnabled: Boolean get() = settings[SETTINGS_RTL] == "1"

    /**
     * Both flags read the same key, but differently. A missing key leaves Sentry on and
     * performance tracing off. The value "1" turns both on, and "0" turns both off.
     */
    val isSentryPerformanceEnabled: Boolean get() = settings[SETTING_SENTRY_ENABLED] == "1"

    val isSentryEnabled: Boolean get() = settings[SETTING_SENTRY_ENABLED] != "0"

    /**
     * Slashes are trimmed from both ends, so "/path/x/" becomes "path/x".
     */
    val scormUrl: String? get() = settings[SCORM_URL]?.trim('/')

    val isGlobalSearchEnabled: Boolean get() = settings[SETTING_GLOBAL_SEARCH_ENABLED] == "1"

    /**
     * These are the keys and section names used in the settings map. Only some of them are read in
     * this class.
     */
    companion object {
        const val COLUMN_COMPANY_ID = "company_id"
        const val LEARNING_PROGRAMS = "learning_programs"
        const val ELASTIC_TRACKABLE_EVENTS = "android_elastic_trackable_events_names"
        const val SHOW_MAX_ELEMENTS_IN_SECTION = "elements_count_in_hidden_section"
        const val SETTING_ALLOW_PDF_SHARING = "allow_pdf_sharing"
        const val SETTING_CAN_INTERRUPT_TEST = "tests_without_interruptions"
        const val LEARNING_ITEMS = "learning_items"
        const val KPI = "kpi"
        const val EVENTS = "events"
        const val RATING = "achievements"
        const val TASKS = "tasks"
        const val MYTEAM = "team"
        const val CERTIFICATES = "certificates"
        const val RESULTS = "results"
        const val MATERIALS = "materials"
        const val ATTESTATION = "evaluations"
        const val REGISTRATION = "registration"
        const val PROFILE = "dashboard"
        const val COMPETENCIES = "competencies"
        const val ORG_STRUCTURE = "org_structure"
        const val INFORMATION = "infos"
        const val DISCOVER = "discovers"
        const val MESSAGES = "messages"
        const val SHOP = "shop"
        const val LINKS = "links"
        const val SHOW_NEEWS_FEED_TAB = "is_news_feed_enabled"
        const val SETTING_SENTRY_ENABLED = "android_sentry_enabled"
        const val SETTING_INTERNET_WARNING_ENABLED = "internet_connection_warning"
        const val SETTINGS_COMPANY_ID = "company_name"
        const val SETTING_REGISTRATION_ENABLED = "is_registration_enabled"
        const val SETTINGS_RTL = "fix_mit"
        const val SETTINGS_TEXT_GREETING = "text_greeting"
        const val API_TIMEOUT = "api_timeout"
        const val SCORM_URL = "android_scorm_url"
        const val SETTING_GLOBAL_SEARCH_ENABLED = "global_search"
    }

    class LanguageSettingsModel(
        val interfaceLanguage: LocaleItem,
        val contentLanguage: LocaleItem,
        val interfaceLanguageList: List<LocaleItem>,
        val contentLanguageList: List<LocaleItem>,
    ) : Serializable {

        class LocaleItem(val id: String, val localeTag: String)

        companion object {
            /**
             * As an invoke operator, this lets callers write LanguageSettingsModel(dto,
             * isRtlEnabled) as if it were a constructor that maps the DTO.
             */
            operator fun invoke(dto: LanguageSettingsDto, isRtlEnabled: Boolean): LanguageSettingsModel {
                val defaultLang = LocaleItem(Locale.US.language, Locale.US.toLanguageTag())
                // Languages with no locale are dropped, and Arabic ("ar") is dropped unless RTL is
                // enabled. Underscores in the locale become hyphens, so "pt_BR" becomes "pt-BR".
                // Entries are keyed by id, and for a duplicate id the last entry wins.
                val languages = dto.languages?.mapNotNull { language -> language.takeIf { isRtlEnabled || it.id != "ar" }?.locale?.let { LocaleItem(language.id, it.replace("_", "-")) } }?.associateBy { it.id }.orEmpty()
                // If uiLang is missing, unknown or filtered out, the interface language falls back
                // to US English. The interface list itself can still be empty.
                val interfaceLanguage = languages[dto.uiLang] ?: defaultLang
                val interfaceLanguageList = languages.values.toList()
                val availableContentLanguage = languages[dto.sourceLang] ?: defaultLang
                // Ids in langList that are not in the map are skipped silently, so the result can
                // be empty. The default single-item list is used only when langList itself is
                // null.
                val contentLanguageList = dto.langList?.mapNotNull { languages[it] } ?: listOf(defaultLang)
                return LanguageSettingsModel(
                    interfaceLanguage = interfaceLanguage,
                    contentLanguage = availableContentLanguage,
                    interfaceLanguageList = interfaceLanguageList,
                    contentLanguageList = contentLanguageList
                )

            }
        }

    }

    /**
     * A configuration holds at most one of these chats. For Carrot and Dashly, appId is the part
     * of apiKey before the first "-", so "123-abc" gives "123". A key with no dash is used whole.
     */
    sealed class SupportChat {
        class Carrot (
            val apiKey: String,
            val appId: String,
            val userAuthKey: String
        ): SupportChat()

        class Intercom (
            val apiKey: String,
            val appId: String
        ): SupportChat()

        class Dashly (
            val apiKey: String,
            val appId: String,
            val userAuthKey: String
        ): SupportChat()
    }
}
