package com.elberex.core.screens.kpi.dto

import com.google.gson.annotations.SerializedName

/**
 * One change of a KPI: how much, when (timestamp) and why.
 */
class KpiTransactionDto(
    @SerializedName("kpi_name")
    val kpiName: String = "",
    val date: Long = 0L,
    val comment: String? = null,
    val amount: Float = 0f,
    val unit: String = ""
)
