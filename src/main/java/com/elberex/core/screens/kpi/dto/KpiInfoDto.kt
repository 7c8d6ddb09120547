package com.elberex.core.screens.kpi.dto

import com.elberex.core.view.results_widget.WidgetData
import com.google.gson.annotations.SerializedName

/**
 * One KPI of the user: its totals, its last change and, when it counts for the rating, the
 * conditions of that.
 */
class KpiInfoDto(
    val id: Int = 0,
    val name: String = "",
    val order: Int = 0,
    @SerializedName("is_rating")
    val isRating: Int = 0,
    @SerializedName("total_amount")
    val totalAmount: Float = 0f,
    @SerializedName("total_amount_unit")
    val totalAmountUnit: String = "",
    val unit: String = "",
    @SerializedName("last_amount")
    val lastAmount: Float = 0f,
    @SerializedName("last_amount_unit")
    val lastAmountUnit: String = "",
    @SerializedName("last_update")
    val lastUpdate: Long = 0L,
    @SerializedName("rating_conditions")
    val ratingConditions: String? = null
) : WidgetData
