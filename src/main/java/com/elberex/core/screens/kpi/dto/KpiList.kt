package com.elberex.core.screens.kpi.dto

import com.google.gson.annotations.SerializedName

/**
 * The user's KPI categories with the balance, the rating points and the period they cover
 * (timestamps).
 */
class KpiList(
    @SerializedName("total_amount")
    val totalAmount: Float = 0f,
    @SerializedName("total_rating_amount")
    val totalRatingAmount: Long = 0L,
    @SerializedName("start_date")
    val startDate: Long = 0L,
    @SerializedName("end_date")
    val endDate: Long = 0L,
    val info: KpiInformation = KpiInformation(),
    val kpi: List<KpiInfoDto> = emptyList()
)
