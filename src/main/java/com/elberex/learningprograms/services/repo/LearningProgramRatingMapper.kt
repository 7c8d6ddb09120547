package com.elberex.learningprograms.services.repo

import com.elberex.core.data.AddMarkAvailableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.services.repository.Mapper
import com.elberex.learningprograms.data.db.tables.LearningProgram
import javax.inject.Inject

/**
 * The rating part of a program's screen: its reviews ([FeedbackComponent]), and whether the user
 * may still rate it (reviews on and no review of the user's yet: [AddMarkAvailableComponent]).
 */
class LearningProgramRatingMapper @Inject constructor() : Mapper<LearningProgram, ComponentData> {

    override fun map(from: LearningProgram): ComponentData = ComponentData {
        if (from.isFeedbackAvaialable) {
            +FeedbackComponent(from.feedbackCount, from.feedbackAverageMark)
            if (from.statistic?.hasUserFeedback != true) +AddMarkAvailableComponent
        }
    }
}
