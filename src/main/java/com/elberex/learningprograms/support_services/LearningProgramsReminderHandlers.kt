package com.elberex.learningprograms.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.EmptyReminderHandlers
import com.elberex.core.services.reminder.ReminderParams
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.deeplinks.LearningProgramFormatter
import com.elberex.learningprograms.deeplinks.LearningProgramFormatterArguments

/**
 * The learning modules' reminder elements: a program ("program") by its id, with its name and its
 * link; null for a program the device doesn't know.
 */
class LearningProgramsReminderHandlers(moduleId: Int) : EmptyReminderHandlers(moduleId) {

    override fun isTypeForModule(type: String): Boolean = type == "program"

    override fun getObjectForType(type: String?, objectId: Int): ReminderParams? {
        if (type != "program") return null
        // The provider is looked up in the assembly: the feature puts it there.
        BaseApp.getApplication().assembly.getInstance(ProgramsFeatureApi::class.java)
        val programs = BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
        return programs.getLearningProgramsByIds(objectId).firstOrNull()?.let {
            ReminderParams(it.name, LearningProgramFormatter().format(LearningProgramFormatterArguments(moduleId, it.id)))
        }
    }
}
