/*
 * Supplies the learning-programs analytics service as a function object, looking it up in the
 * application assembly on every call; the result may be null.
 */
package com.elberex.learningprograms.screens.comments

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService

object ProgramCommentsPresenterAnalyticsService: () -> LearningProgramsAnalyitcService? {

    override fun invoke(): LearningProgramsAnalyitcService? {
        return BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
    }

}
