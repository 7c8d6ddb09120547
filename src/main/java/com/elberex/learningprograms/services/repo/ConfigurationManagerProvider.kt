package com.elberex.learningprograms.services.repo

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * \~english
 * Object that gets the [ConfigurationManager] instance
 * from the [BaseApp]'s assembly by the ConfigurationManager class.
 *
 * \~russian
 * Объект, получающий экземпляр [ConfigurationManager]
 * из сборщика [BaseApp] по классу [ConfigurationManager].
 */
object ConfigurationManagerProvider : () -> Any? {
    /**
     * Each call asks the assembly again, so the result is whatever instance the assembly returns
     * at that moment.
     */
    override fun invoke() =
            BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)

}
