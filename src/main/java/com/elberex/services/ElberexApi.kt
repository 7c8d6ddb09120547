package com.elberex.services

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The backend's record of when the user was last active in the app.
 */
interface ElberexApi {

    @POST("user/activity")
    @Headers("Content-Type: application/json")
    fun sendActivity(@Body body: JsonObject): Single<BaseElberexBean<Any?, Any?>>
}
