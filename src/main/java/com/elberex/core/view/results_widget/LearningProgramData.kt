package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * The learning items widget.
 */
class LearningProgramData(
    @SerializedName("learning_programs", alternate = ["learning_items"])
    val learningItems: List<LearningProgramItem> = emptyList()
) : WidgetData
