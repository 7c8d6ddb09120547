/*
 * Returns the ConfigurationManager instance from the application's assembly on each call, typed as
 * Any? for callers.
 */
package com.elberex.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

object ModuleAvailabilityProviderImplConfigurationManagerProvider : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance<ConfigurationManager>()
    }
}
