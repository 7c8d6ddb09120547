/*
 * Resolves the LearningProgramsAnalyitcService from the application's assembly on every invoke, so
 * callers can hold it as a plain function.
 */
package com.elberex.learningprograms.screens.details_trajectory

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService

internal object AnalyticsServiceProvider : (() -> LearningProgramsAnalyitcService) {

    override fun invoke(): LearningProgramsAnalyitcService =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsAnalyitcService::class.java)
}
