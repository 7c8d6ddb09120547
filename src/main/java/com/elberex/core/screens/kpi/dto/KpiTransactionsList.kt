package com.elberex.core.screens.kpi.dto

import com.elberex.core.data.api.PageBean

/**
 * A page of KPI transactions with the KPI summary and the paging data.
 */
class KpiTransactionsList(
    val transactions: List<KpiTransactionDto> = emptyList(),
    val info: KpiInformation = KpiInformation()
) {
    lateinit var meta: PageBean
}
