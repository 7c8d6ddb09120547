/*
 * Competency test endpoints. Several come in pairs: an RxJava Single that runs when subscribed,
 * and a Call (name ending in Call) that the caller executes itself. For example, tests and
 * testsCall hit the same GET path.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.dto.competencies.CompetenciesSendStatisticDto
import com.elberex.attestation.data.response.competencies.CompetenciesSendStatisticBody
import com.elberex.attestation.data.response.competencies.CompetenciesStatisticResponse
import com.elberex.attestation.data.response.competencies.CompetenciesTestByIdResponse
import com.elberex.attestation.data.response.competencies.CompetenciesTestQuestionsResponse
import com.elberex.attestation.data.response.competencies.CompetenciesTestUpdatesResponse
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.attestation.CompetenciesTestResponse
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The competency (professional) tests' server paths.
 */
interface CompetenciesApi {

    @GET("competencies/tests")
    fun tests(): Single<BaseElberexBean<CompetenciesTestResponse, Any>>

    @GET("competencies/tests")
    fun testsCall(): Call<BaseElberexBean<CompetenciesTestResponse, Any>>

    /**
     * The class named CompetenciesTestByIdResponse is sent here as the request body, carrying the
     * ids of the tests to load.
     */
    @POST("competencies/tests/by-ids")
    fun getTestsById(@Body body: CompetenciesTestByIdResponse): Single<BaseElberexBean<CompetenciesTestResponse, Any>>

    @POST("competencies/tests/by-ids")
    fun getTestsByIdCall(@Body body: CompetenciesTestByIdResponse): Call<BaseElberexBean<CompetenciesTestResponse, Any>>

    /**
     * Returns the last update time of each test. Comparing these times with the stored ones tells
     * which ids to pass to getTestsByIdCall.
     */
    @GET("competencies/tests/updates")
    fun updatesCall(): Call<BaseElberexBean<CompetenciesTestUpdatesResponse, Any>>

    /**
     * {id} is filled from the argument; for example, id 7 requests competencies/tests/7/questions.
     */
    @GET("competencies/tests/{id}/questions")
    fun questionsByTestId(@Path("id") id: Int): Single<BaseElberexBean<CompetenciesTestQuestionsResponse, Any>>

    @GET("competencies/statistic")
    fun getTestsStatistic(): Single<BaseElberexBean<CompetenciesStatisticResponse, Any>>

    /**
     * POSTs an id list to the path that getTestsStatistic and getAllTestsStatisticCall read by GET
     * with no body.
     */
    @POST("competencies/statistic")
    fun getTestsStatisticCall(@Body body: CompetenciesTestByIdResponse): Call<BaseElberexBean<CompetenciesStatisticResponse, Any>>

    @GET("competencies/statistic")
    fun getAllTestsStatisticCall(): Call<BaseElberexBean<CompetenciesStatisticResponse, Any>>

    /**
     * The attempt body goes to the test named by the path id; sendTestStatisticCall is the
     * blocking twin.
     */
    @POST("competencies/tests/{id}/statistic")
    fun sendTestStatistic(@Path("id") id: Int, @Body body: CompetenciesSendStatisticBody): Single<BaseElberexBean<CompetenciesSendStatisticDto, Any>>

    @POST("competencies/tests/{id}/statistic")
    fun sendTestStatisticCall(@Path("id") id: Int, @Body body: CompetenciesSendStatisticBody): Call<BaseElberexBean<CompetenciesSendStatisticDto, Any>>
}
