/*
 * Holds the test settings read by the attestation presenter. It starts from hard-coded defaults
 * whose congratulation messages come from string resources. If the "evaluations" support module
 * configuration has default settings, only their tests field is merged over the defaults.
 */
package com.elberex.attestation.screens.tests.process

import android.content.Context

import com.elberex.attestation.R
import com.elberex.attestation.data.dto.AttestationTestSettings
import com.elberex.core.app.BaseApp
import com.elberex.core.data.common.TestSettings
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.android.di.AppContext

import javax.inject.Inject

class TestSettingsProvider @Inject constructor(
    manager: ConfigurationManager,
    @AppContext private val context: Context
) {

    private val defaultSettings = TestSettings(
        true,
        context.getString(R.string.tests_congratulations_70_percent),
        context.getString(R.string.tests_congratulations_100_percent),
        context.getString(R.string.tests_congratulations_below_70_percent),
        1,
        true,
        2,
        true,
        enableRefresh = true,
        2,
        50,
        true,
        null,
    )

    /**
     * Public and mutable; it keeps the defaults when the module configuration or its
     * defaultSettings is absent.
     */
    var settings = defaultSettings

    init {
        manager.getSupportModuleConfiguration("evaluations")?.defaultSettings?.let {
            val parser = BaseApp.getApplication().assembly.getInstance(ModuleSettingsParser::class.java)
            // Serializing to JSON and parsing back converts the configuration's defaults object
            // into AttestationTestSettings.
            parser.gson.toJson(it).let { json ->
                parser.gson.fromJson(json, AttestationTestSettings::class.java)
            }
        }?.let {
            settings = settings.merge(TestSettings(tests = it.tests))
        }
    }
}
