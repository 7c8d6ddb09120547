/*
 * Retrofit interface for the company configuration calls. Each call suspends and returns the
 * server's ResponseDto wrapper, from which callers read either the success payload or the error.
 */
package com.elberex.common.features.configuration.configuration.data.network

import com.elberex.common.features.configuration.configuration.data.network.branding.BrandingDto
import com.elberex.common.features.configuration.configuration.data.network.modules.ModuleDto
import com.elberex.common.features.configuration.configuration.data.network.settings.ConfigurationDto
import com.elberex.common_api.data.network.ResponseDto
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The company configuration calls (the same paths core's ConfigurationApiService uses).
 */
interface ConfigurationNetworkApi {

    /**
     * Settings are fetched by POST, with a JSON body the caller assembles.
     */
    @POST("settings")
    suspend fun getSettings(@Body body: JsonObject): ResponseDto<ConfigurationDto>

    /**
     * Returns the company's modules as one list.
     */
    @GET("modules")
    suspend fun getModules(): ResponseDto<List<ModuleDto>>

    /**
     * The portal domain is sent as the "domain" query parameter.
     */
    @GET("branding")
    suspend fun getBranding(@Query("domain") domain: String): ResponseDto<BrandingDto>
}
