package com.elberex.services

import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * A module may be opened when the current configuration has it and marks it available.
 */
class ModuleAvailabilityProviderImpl : ModuleAvailabilityProvider {

    private val configurationManager by lazy { ModuleAvailabilityProviderImplConfigurationManagerProvider() as ConfigurationManager }

    override fun isModuleAvailable(moduleId: Int): Boolean =
        configurationManager.getModuleConfiguration(moduleId)?.isAvailable == true

    override fun isModuleAvailable(type: String): Boolean =
        configurationManager.getModuleConfigurationForType(type).any { it.isAvailable }
}
