/*
 * Wraps the Retrofit interface IKpiRetrofitService: getServiceClass tells the base class which
 * interface to use, and the two suspend functions forward to its kpi and kpiTransactions calls and
 * return their results unchanged.
 */
package com.elberex.core.screens.kpi

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import javax.inject.Inject
import okhttp3.OkHttpClient

class KpiApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okHttpClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<IKpiRetrofitService>(baseUrl, okHttpClient, eventBus) {

    override fun getServiceClass(): Class<IKpiRetrofitService> = IKpiRetrofitService::class.java

    suspend fun kpiList() = retrofitService.kpi()

    /**
     * Both id and page go to kpiTransactions exactly as given, so a null id reaches the Retrofit
     * call as null.
     */
    suspend fun transactionsList(id: Int?, page: Int) =
        retrofitService.kpiTransactions(id, page)
}
