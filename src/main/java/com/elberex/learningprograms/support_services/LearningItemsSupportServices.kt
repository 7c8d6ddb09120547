package com.elberex.learningprograms.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.module.ReminderHandler
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.services.repository.CompoundRepository
import com.elberex.learningprograms.LearningItemsModuleDescription
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.learningprograms.services.repo.LearningProgramCompoundRepository

/**
 * The learning items module's support services (module type "learning_items"): its drawer
 * description, the programs repository of the module, its listeners of app events and its reminder
 * elements.
 */
class LearningItemsSupportServices : SupportServicesCreator {
    override fun getType(): String = "learning_items"

    override fun createDescription(moduleId: Int): LearningItemsModuleDescription = LearningItemsModuleDescription(moduleId)

    override fun createRepository(moduleId: Int): CompoundRepository<*> {
        // The repository looks its providers up in the assembly: the feature puts them there.
        BaseApp.getApplication().assembly.getInstance(ProgramsFeatureApi::class.java)
        return LearningProgramCompoundRepository(moduleId)
    }

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = LearningItemsEventListenersManager(moduleId)

    override fun createRemindersSection(moduleId: Int): ReminderHandler = LearningProgramsReminderHandlers(moduleId)
}
