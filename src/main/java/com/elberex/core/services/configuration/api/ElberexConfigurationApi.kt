package com.elberex.core.services.configuration.api

import com.elberex.core.services.configuration.data.BrandingResponse
import com.elberex.core.services.configuration.data.ConfigurationResponse
import com.elberex.core.services.configuration.data.ModulesResponse
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The company configuration on the server: its settings, its modules and the branding of a
 * portal domain.
 */
interface ElberexConfigurationApi {

    /** Body `{"company_id": id}`. */
    @POST("settings")
    suspend fun getSettings(@Body body: JsonObject): ConfigurationResponse

    @GET("modules")
    suspend fun getModules(): ModulesResponse

    @GET("branding")
    suspend fun getBranding(@Query("domain") domain: String): BrandingResponse
}
