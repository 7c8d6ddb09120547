/*
 * Finds a module's description. By id it asks the support services store directly. By type it
 * takes the support module configuration the configuration manager returns for that type, then
 * looks up that module's id the same way.
 */
package com.elberex.services

import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager

/**
 * The description a module's support services give it; by type, that of the configuration's first
 * module of the type.
 */
class ModuleDescriptionProviderImpl : ModuleDescriptionProvider {

    private val configurationManager by lazy { ModuleDescriptionProviderImplConfigurationManagerProvider() as ConfigurationManager }

    private val supportServicesStore by lazy { ModuleDescriptionProviderImplSupportServicesStoreProvider() as SupportServicesStore }

    override fun getModuleDescription(moduleId: Int): ElberexModuleDescription? =
        supportServicesStore.getDescription(moduleId)

    /**
     * A type with no support module configuration gives null without asking the store.
     */
    override fun getModuleDescription(type: String): ElberexModuleDescription? =
        configurationManager.getSupportModuleConfiguration(type)?.let { getModuleDescription(it.id) }
}
