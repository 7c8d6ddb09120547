package com.elberex.learningprograms.screens.details

import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import com.elberex.screens.ScreenArguments

/**
 * A program to show ([id]), the track it was opened from ([parentId]), a material to open at once
 * ([materialId]) or to scroll to ([highlightMaterialId]); both are used once and then cleared.
 */
class LearningProgramDetailsArgument(
    val id: Int,
    val parentId: Int? = null,
    var materialId: Int? = null,
    var highlightMaterialId: Int? = null,
    val isShowAnimation: Boolean = false,
    val analyticData: LearningProgramsAnalyitcService.AnalyticData? = null
) : ScreenArguments
