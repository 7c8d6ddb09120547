package com.elberex.learningprograms.screens.interactions

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/** The interactions of a video material of a program. */
class ListInteractionsScreenArguments(
    val materialId: Int,
    val programId: Int,
    val analyticData: LearningProgramsAnalyitcService.AnalyticData? = null
) : ScreenArguments
