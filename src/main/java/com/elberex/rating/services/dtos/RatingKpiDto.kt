package com.elberex.rating.services.dtos

import com.google.gson.annotations.SerializedName

/**
 * A KPI that brought a user rating points; date is in milliseconds (0 when none).
 */
class RatingKpiDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("is_available")
    val isAvailable: Int = 1,
    @SerializedName("date")
    val date: Long = 0,
    @SerializedName("rating_points")
    val ratingPoints: Int = 0
)
