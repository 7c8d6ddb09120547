package com.elberex.core.module.accesscode.api

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The company access code the server asks for before it serves content.
 */
interface AccessCodeApi {
    /** Body `{"code": code}`. */
    @POST("access-code")
    fun sendCode(@Body body: JsonObject): Single<BaseElberexBean<Int, AccessLogError>>
}
