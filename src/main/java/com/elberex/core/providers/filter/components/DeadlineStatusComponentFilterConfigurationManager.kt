package com.elberex.core.providers.filter.components

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * Ленивое получение [ConfigurationManager] из сборки приложения.
 * Используется в [DeadlineStatusComponentFilter].
 */
object DeadlineStatusComponentFilterConfigurationManager : () -> ConfigurationManager {

    override fun invoke(): ConfigurationManager {
        return BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)
    }
}
