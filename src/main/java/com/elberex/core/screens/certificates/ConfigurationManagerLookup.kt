/*
 * Asks the application's assembly for the ConfigurationManager on each invoke, so callers can hold
 * the lookup as a plain function.
 */
package com.elberex.core.screens.certificates

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager
import kotlin.jvm.functions.Function0

object ConfigurationManagerLookup : Function0<ConfigurationManager> {
    override fun invoke() = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
}
