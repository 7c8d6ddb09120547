package com.elberex.myteam.data

import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/**
 * The settings of the my-team module (type "team") from the company configuration, read from its
 * default settings: whether the team reports are shown.
 */
class MyTeamModuleSettingsProvider @Inject constructor(
    private val configurationManager: ConfigurationManager,
) {

    class Settings(
        val isReportsAvailable: Boolean,
    )

    /** Null while the configuration has no my-team module. */
    fun getSettings(): Settings? = configurationManager.getSupportModuleConfiguration(MODULE_TYPE)?.let { module ->
        val reports = module.defaultSettings?.get(SETTING_REPORTS)
        Settings(isReportsAvailable = reports == null || reports == true || reports == 1 || reports == 1.0 || reports == "1" || reports == "true")
    }

    private companion object {
        const val MODULE_TYPE = "team"
        const val SETTING_REPORTS = "is_reports_available"
    }
}
