/*
 * Retrofit endpoints, each a parameterless GET declared as a suspend function, so every call must
 * run inside a coroutine. The relative paths resolve against the base URL of the Retrofit instance
 * that creates this interface.
 */
package com.elberex.core.services.configuration.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.attestation.CompetenciesTestResponse
import com.elberex.core.data.attestation.FullInterviewsResponse
import com.elberex.core.data.attestation.FullTestsResponse
import com.elberex.core.screens.kpi.dto.KpiList
import retrofit2.http.GET

/**
 * The lists some modules' settings depend on: KPI, tests, competency tests and interviews.
 */
interface ApiModuleSettings {

    @GET("kpi")
    suspend fun kpi(): BaseElberexBean<KpiList, Any>

    @GET("tests")
    suspend fun getTests(): FullTestsResponse

    @GET("competencies/tests")
    suspend fun profTests(): BaseElberexBean<CompetenciesTestResponse, Any>

    @GET("interviews")
    suspend fun getInterviews(): FullInterviewsResponse
}
