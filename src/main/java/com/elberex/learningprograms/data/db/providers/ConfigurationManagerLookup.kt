package com.elberex.learningprograms.data.db.providers

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

/** Resolves the configuration manager from the application assembly. */
object ConfigurationManagerLookup : () -> Any? {
    /**
     * Resolved on every invocation from the application-wide assembly.
     */
    override fun invoke(): Any? {
        return BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)
    }
}
