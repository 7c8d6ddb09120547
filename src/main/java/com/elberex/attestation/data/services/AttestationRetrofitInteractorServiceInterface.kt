/*
 * Turns AttestationApi's calls into blocking methods. Each method builds its Call from the base
 * class's Retrofit service and runs it on the calling thread through execute. The readers return
 * the body's success part; the senders discard the reply, so a failed send shows only as the
 * thrown exception.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.core.data.attestation.FullInterviewsResponse
import com.elberex.core.data.attestation.FullTestsResponse
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import okhttp3.OkHttpClient
import retrofit2.Call
import java.io.IOException
import javax.inject.Inject

/**
 * The synchronization's blocking server calls for tests and interviews; a failed call throws
 * IOException.
 */
class AttestationRetrofitInteractorServiceInterface @Inject constructor(
    @BaseUrl baseUrl: String,
    client: OkHttpClient,
    appEventBus: AppEventBus
) : RetrofitInteractorService<AttestationApi>(baseUrl, client, appEventBus) {

    /**
     * Names the interface whose implementation getRetrofitService() returns to the methods below.
     */
    override fun getServiceClass(): Class<AttestationApi> = AttestationApi::class.java

    fun getTests(): FullTestsResponse.Data? = execute(getRetrofitService().getTests()).success

    fun getInterviews(): FullInterviewsResponse.Data? = execute(getRetrofitService().getInterviews()).success

    /**
     * A null success part becomes an empty list here, whereas getTests and getInterviews pass null
     * on.
     */
    fun getTestsStatistic(): List<StatisticItemDTO> = execute(getRetrofitService().getTestsStatistic()).success.orEmpty()

    fun getInterviewsStatistic(): List<StatisticItemDTO> = execute(getRetrofitService().getInterviewsStatistic()).success.orEmpty()

    fun sendTestStatistic(item: StatisticItemDTO) {
        execute(getRetrofitService().sendTestStatistic(item))
    }

    fun sendInterviewStatistic(item: StatisticItemDTO) {
        execute(getRetrofitService().sendInterviewStatistic(item))
    }

    /**
     * Any non-2xx status, or a 2xx reply with no body, throws IOException with the status code and
     * request URL; for example, a 404 gives "HTTP 404 for " followed by the URL. Network failures
     * throw from call.execute itself.
     */
    private fun <T> execute(call: Call<T>): T {
        val response = call.execute()
        return response.body()?.takeIf { response.isSuccessful }
            ?: throw IOException("HTTP ${response.code()} for ${call.request().url}")
    }
}
