package com.elberex.learningprograms.support_services

import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.learningprograms.LearnProgramsModuleDescription

/**
 * The learning programs module's support services (module type "learning_programs", opened by the
 * same router as "learning_items"): its own drawer description, and the programs repository, event
 * listeners and reminder elements of the learning items module.
 */
class LearnProgramsSupportServices : SupportServicesCreator {
    private val items = LearningItemsSupportServices()

    override fun getType(): String = "learning_programs"

    override fun createDescription(moduleId: Int): LearnProgramsModuleDescription = LearnProgramsModuleDescription(moduleId)

    override fun createRepository(moduleId: Int) = items.createRepository(moduleId)

    override fun createEventListener(moduleId: Int) = items.createEventListener(moduleId)

    override fun createRemindersSection(moduleId: Int) = items.createRemindersSection(moduleId)
}
