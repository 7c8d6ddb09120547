package com.elberex.rating

import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.rating.support_services.RatingSupportServices
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * What the shell's providers give the rating and rewards screens: the modules' support services
 * (as the shell's SupportServicesFactory, with this area's creator) and the modules' descriptions.
 */
class RatingTestBindings : DependencyContainer {

    @Provides
    @Singleton
    fun provideSupportServicesFactory(): SupportServicesFactoryInterface = object : SupportServicesFactoryInterface {
        private val creators = listOf<SupportServicesCreator>(RatingSupportServices()).associateBy { it.type }

        override fun getCreator(type: String): SupportServicesCreator? = creators[type]
    }

    /** As the shell's ModuleDescriptionProviderImpl: a module's description from its support services. */
    @Provides
    @Singleton
    fun provideModuleDescriptions(configurationManager: ConfigurationManager, store: SupportServicesStore): ModuleDescriptionProvider =
        object : ModuleDescriptionProvider {
            override fun getModuleDescription(moduleId: Int): ElberexModuleDescription? = store.getDescription(moduleId)

            override fun getModuleDescription(type: String): ElberexModuleDescription? =
                configurationManager.getSupportModuleConfiguration(type)?.let { getModuleDescription(it.id) }
        }
}
