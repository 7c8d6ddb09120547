package com.elberex.user.data.network.api

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.user_api.data.network.UserAuthDto
import com.elberex.user_api.data.network.UserDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The sign-in and profile calls of the user feature (same paths as AuthRetrofitInterface). The
 * bodies are the feature's internal post DTOs, hence typed Any here.
 */
interface UserNetworkApi {

    @POST("auth/login")
    suspend fun loginPassword(@Body body: Any): BaseElberexBean<UserAuthDto, Any>

    @POST("auth/sms/login")
    suspend fun loginSms(@Body body: Any): BaseElberexBean<UserAuthDto, Any>

    @POST("auth/oauth2")
    suspend fun loginOauth(@Body body: Any): BaseElberexBean<UserAuthDto, Any>

    @POST("auth/registration")
    suspend fun register(@Body body: Any): BaseElberexBean<UserAuthDto, Any>

    @GET("user/profile")
    suspend fun getProfile(@Query("with_groups") withGroups: Int): BaseElberexBean<UserDto, Any>
}
