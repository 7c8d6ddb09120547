/*
 * Retrofit paths for tests and interviews. Each has its full content, plus a statistic read by GET
 * and sent one item at a time by POST to the same path. Every method returns an unexecuted Call
 * that the caller runs.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.dto.statistic.StatisticItemDTO
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.attestation.FullInterviewsResponse
import com.elberex.core.data.attestation.FullTestsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The server paths the synchronization of tests and interviews uses.
 */
interface AttestationApi {

    @GET("tests")
    fun getTests(): Call<FullTestsResponse>

    @GET("interviews")
    fun getInterviews(): Call<FullInterviewsResponse>

    @GET("tests/statistic")
    fun getTestsStatistic(): Call<BaseElberexBean<List<StatisticItemDTO>, Any>>

    /**
     * Uses the same path as getTestsStatistic; only the HTTP method separates sending from
     * reading.
     */
    @POST("tests/statistic")
    fun sendTestStatistic(@Body body: StatisticItemDTO): Call<BaseElberexBean<StatisticItemDTO, Any>>

    @GET("interviews/statistic")
    fun getInterviewsStatistic(): Call<BaseElberexBean<List<StatisticItemDTO>, Any>>

    @POST("interviews/statistic")
    fun sendInterviewStatistic(@Body body: StatisticItemDTO): Call<BaseElberexBean<StatisticItemDTO, Any>>
}
