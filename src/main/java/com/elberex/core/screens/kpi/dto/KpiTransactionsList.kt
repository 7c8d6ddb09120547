package com.elberex.core.screens.kpi.dto

import com.elberex.core.data.api.PageBean
import com.google.gson.annotations.SerializedName

/**
 * A page of KPI transactions with the KPI summary and the paging data.
 */
class KpiTransactionsList(
    val transactions: List<KpiTransactionDto> = emptyList(),
    val info: KpiInformation = KpiInformation(),
    @SerializedName("total_amount")
    val totalAmount: Float = 0f,
    @SerializedName("total_rating_amount")
    val totalRatingAmount: Long = 0L
) {
    lateinit var meta: PageBean
}
