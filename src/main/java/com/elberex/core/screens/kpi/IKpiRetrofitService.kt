package com.elberex.core.screens.kpi

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.screens.kpi.dto.KpiList
import com.elberex.core.screens.kpi.dto.KpiTransactionsList
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The server's KPI calls: the user's KPI categories with their totals, and the paged list of KPI
 * transactions, of one KPI ([id]) or of all (null).
 */
interface IKpiRetrofitService {

    @GET("kpi")
    suspend fun kpi(): BaseElberexBean<KpiList, Any>

    @GET("kpi/transactions")
    suspend fun kpiTransactions(
        @Query("kpi_id") id: Int?,
        @Query("page") page: Int
    ): BaseElberexBean<KpiTransactionsList, Any>
}
