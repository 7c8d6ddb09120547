/*
 * Retrofit interface with one suspend call that posts a JSON body to push/token and sets its
 * content type in a static header.
 */
package com.elberex.mobileservice.api

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The backend's registry of the devices' push tokens.
 */
interface PushApiService {

    @POST("push/token")
    @Headers("Content-Type: application/json")
    suspend fun sendToken(@Body body: JsonObject): BaseElberexBean<Any?, Any?>
}
