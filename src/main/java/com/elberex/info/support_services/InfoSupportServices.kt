package com.elberex.info.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.module.ReminderHandler
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.info.InfoFeatureApi
import com.elberex.info.InfoModuleDescription
import com.elberex.info.services.repo.InfoCompoundRepository

/**
 * The info module's support services (module type "infos"): its drawer description, its data
 * repository (which is also its part of the full sync), its listeners of app events and its reminder elements.
 */
class InfoSupportServices : SupportServicesCreator {
    override fun getType(): String = "infos"

    override fun createDescription(moduleId: Int): InfoModuleDescription = InfoModuleDescription(moduleId)

    override fun createRepository(moduleId: Int): CompoundRepository<*> {
        BaseApp.getApplication().assembly.getInstance(InfoFeatureApi::class.java)
        return InfoSynchronizableRepositoryProvider() as InfoCompoundRepository
    }

    override fun createSynchronizable(moduleId: Int): Synchronizable = createRepository(moduleId) as InfoCompoundRepository

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = InfoEventListenersManager(moduleId)

    override fun createRemindersSection(moduleId: Int): ReminderHandler = InfoReminderHandlers(moduleId)
}
