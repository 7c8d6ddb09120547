package com.elberex.attestation.data.providers.competencies

import com.elberex.attestation.data.dto.AttestationTestSettings
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.common.TestSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Inject

/**
 * The settings a competency test runs by when it gives none of its own: the tests' defaults,
 * overridden by the competencies module's default settings. Callers read it as `settings` or
 * `getSettings()`.
 */
class CompetenciesSettingsProvider @Inject constructor(
    testSettingsProvider: TestSettingsProvider,
    manager: ConfigurationManager
) {

    @get:JvmName("settingsValue")
    val settings: TestSettings = testSettingsProvider.settings.let { defaults ->
        manager.getSupportModuleConfiguration("competencies")?.defaultSettings?.let {
            val parser = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
            parser.gson.fromJson(parser.gson.toJson(it), AttestationTestSettings::class.java)
        }?.let { defaults.merge(TestSettings(tests = it.tests)) } ?: defaults
    }

    fun getSettings(): TestSettings = settings
}
