package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * The widget of items with a deadline.
 */
class DeadlineContentData(
    @SerializedName("deadline_content")
    val deadlineContent: List<EntitiesWithPassingDateDto>? = null
) : WidgetData
