package com.elberex.learningprograms.screens.interactions

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/**
 * An interaction of a video material: [isShowResult] when it is opened from the list of
 * interactions (its result shown, not taken again); [analyticData] gathered on the way to it.
 */
class ProgramMaterialInteractionArguments(
    val materialId: Int,
    val interactionId: Int,
    val isShowResult: Boolean = false,
    val analyticData: LearningProgramsAnalyitcService.AnalyticData? = null
) : ScreenArguments
