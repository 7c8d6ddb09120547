/*
 * Declares the profile's server calls, with paths relative to the client's base URL. Request
 * bodies are raw Gson JsonObjects. Some paths are declared twice, once returning an Rx Single and
 * once as a suspend function, so Rx and coroutine callers can share one endpoint.
 */
package com.elberex.profile.services

import com.elberex.core.data.ProfileWidgets
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.data.requests.PasswordUpdateResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The profile's server calls: the dashboard, the profile, its change, the password and likes. */
interface IProfileRetrofit {

    @POST("user/profile/change")
    fun changeProfile(@Body body: JsonObject): Single<ChangeProfileResponse>

    @POST("user/password/validate")
    suspend fun validateOldPassword(@Body body: JsonObject): BaseElberexBean<Int, Any>

    @POST("user/password/update")
    suspend fun updatePassword(@Body body: JsonObject): BaseElberexBean<PasswordUpdateResponse, Any>

    /**
     * Same path as `sendLike`; this form returns a Single for Rx callers.
     */
    @POST("user/likes")
    fun like(@Body body: JsonObject): Single<BaseElberexBean<Int, Any>>

    @POST("user/likes")
    suspend fun sendLike(@Body body: JsonObject): BaseElberexBean<Int, Any>

    /**
     * Same path as `getUserProfile`; this form returns a Single for Rx callers.
     */
    @GET("user/profile")
    fun getUserInfo(): Single<BaseElberexBean<ProfileBean, Any>>

    @GET("user/profile")
    suspend fun getUserProfile(): BaseElberexBean<ProfileBean, Any>

    /**
     * Despite the name, this reads the "dashboard" path and returns its widgets, not the user
     * profile.
     */
    @GET("dashboard")
    suspend fun getProfile(): BaseElberexBean<ProfileWidgets, Any>
}
