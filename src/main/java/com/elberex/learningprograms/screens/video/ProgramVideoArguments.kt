package com.elberex.learningprograms.screens.video

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/** A video material of a program, with the analytics values gathered on the way to it. */
class ProgramVideoArguments(
    val programId: Int,
    val materialId: Int,
    val analyticData: LearningProgramsAnalyitcService.AnalyticData? = null
) : ScreenArguments
