/*
 * Resolves the ConfigurationManager from the application's assembly each time it is invoked and
 * returns it untyped as Any?.
 */
package com.elberex.info.services.repo

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

internal object InfoRepositoryConfigurationManagerLazy : () -> Any? {
    override fun invoke(): Any? {
        val assembly = BaseApp.getApplication().assembly
        return assembly.getInstance(ConfigurationManager::class.java)
    }
}
