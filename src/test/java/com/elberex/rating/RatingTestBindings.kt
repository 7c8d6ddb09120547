package com.elberex.rating

import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/** What the shell's providers give the rating and rewards screens: the new marks, the analytics (no outside trackers here) and the modules' descriptions. */
class RatingTestBindings : DependencyContainer {

    @Provides
    @Singleton
    fun provideIsNew(dao: CoreDaoProvider): IsNewEntityRepository =
        IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao))

    @Provides
    @Singleton
    fun provideAnalytics(): AnalyticManager = AnalyticManager(emptyList())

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
