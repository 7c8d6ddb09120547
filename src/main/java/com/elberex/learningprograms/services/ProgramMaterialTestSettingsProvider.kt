/*
 * Holds the test settings for program materials, starting from built-in defaults and replacing
 * them whenever the app configuration changes. On construction it registers itself with the
 * configuration manager and applies the current configuration at once, so the settings reflect it
 * before any change arrives. Each update rebuilds the defaults and merges the materials module's
 * default settings over them.
 */
package com.elberex.learningprograms.services

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.data.common.CustomTestSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.configuration.ConfigurationChangeListener
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.learning_programs.R_2

class ProgramMaterialTestSettingsProvider(private val context: Context): ConfigurationChangeListener {
    private val manager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    /**
     * Readable from outside but replaced only by this class.
     */
    var settings: CustomTestSettings = getDefault()
        private set

    private val settingsParser: ModuleSettingsParser by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
    }

    /**
     * Runs after settings has its default value, since Kotlin runs initializers in declaration
     * order; the lazy manager is resolved here on first use.
     */
    init {
        manager.addOnConfigurationChangeListener(this)
        onConfigurationChange(manager.configuration)
    }

    private fun getDefault(): CustomTestSettings {
        return CustomTestSettings().apply {
            put("show_result_text", true)
            put("test_passed", context.getString(R_2.string.tests_congratulations_70_percent))
            put("test_perfect", context.getString(R_2.string.tests_congratulations_100_percent))
            put("test_failed", context.getString(R_2.string.tests_congratulations_below_70_percent))
            put("result_value", 1)
            put("show_answers", 2)
            put("allow_see_details", true)
        }
    }

    /**
     * The module settings are serialized to JSON and parsed back into the DTO to get typed test
     * settings. Merging onto fresh defaults each time drops values from earlier configurations. If
     * there is no materials module or it has no default settings, the current settings stay as
     * they are.
     */
    override fun onConfigurationChange(item: ConfigurationBean) {
        item.modules
                .firstOrNull{ it.type == "materials" }
                ?.defaultSettings
                ?.let{ settingsParser.gson.fromJson(settingsParser.gson.toJson(it), ProgramModuleTestSettingsDto::class.java) }
                ?.also { settings = getDefault().merge(CustomTestSettings(it.tests)) }
    }

}
