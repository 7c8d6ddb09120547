/*
 * Exposes settings endpoints through a Retrofit-backed service whose base is built from the
 * injected base URL, OkHttp client and event bus. The base class creates retrofitService from the
 * interface returned by getServiceClass. Each suspend method forwards one call to that interface
 * and returns its parsed response unchanged.
 */
package com.elberex.core.services.configuration.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.attestation.CompetenciesTestResponse
import com.elberex.core.data.attestation.FullInterviewsResponse
import com.elberex.core.data.attestation.FullTestsResponse
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.screens.kpi.dto.KpiList
import com.elberex.core.services.network.RetrofitInteractorService
import javax.inject.Inject
import okhttp3.OkHttpClient

class SettingsService @Inject constructor(
        @BaseUrl baseUrl: String,
        okClient: OkHttpClient,
        eventBus: AppEventBus
) : RetrofitInteractorService<ApiModuleSettings>(baseUrl, okClient, eventBus) {

    /**
     * Tells the base class which Retrofit interface to create, so every call below goes to
     * ApiModuleSettings.
     */
    override fun getServiceClass() = ApiModuleSettings::class.java

    suspend fun kpiList(): BaseElberexBean<KpiList, Any> = retrofitService.kpi()

    suspend fun getTests(): FullTestsResponse = retrofitService.getTests()

    suspend fun getProfTests(): BaseElberexBean<CompetenciesTestResponse, Any> = retrofitService.profTests()

    suspend fun getInterviews(): FullInterviewsResponse = retrofitService.getInterviews()
}
