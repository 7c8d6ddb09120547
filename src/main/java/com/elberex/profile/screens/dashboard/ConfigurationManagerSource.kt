/*
 * Supplies the ConfigurationManager through a lambda that looks it up in the application assembly
 * on every call.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

val configManagerSource: () -> ConfigurationManager = {
    BaseApp
        .getApplication()
        .assembly
        .getInstance(ConfigurationManager::class.java)
}
