package com.elberex.core.view.results_widget

import com.google.gson.annotations.SerializedName

/**
 * A material the user opened lately.
 */
class LastActivityItem(
    @SerializedName("entity_id")
    val entityId: Int = 0,
    @SerializedName("entity_type")
    val entityType: String = "",
    val name: String? = null,
    val date: Long = 0L
)
