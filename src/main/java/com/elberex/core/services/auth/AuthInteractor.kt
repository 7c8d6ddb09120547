package com.elberex.core.services.auth

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Gets a new pair of tokens for the refresh token. It has its own plain client (no
 * authenticator), so a failing refresh never triggers another refresh.
 */
@Singleton
class AuthInteractor @Inject constructor(@BaseUrl baseUrl: String) {

    class Tokens(val accessToken: String?, val refreshToken: String?)

    interface RefreshApi {
        /** Body `{"refresh_token": token}`. */
        @POST("auth/refresh")
        fun refresh(@Body body: JsonObject): Call<BaseElberexBean<Tokens, Any>>
    }

    private val api: RefreshApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            )
        )
        .build()
        .create(RefreshApi::class.java)

    /** Blocking; null when the server refuses the refresh token or cannot be reached. */
    fun refreshTokens(refreshToken: String): Tokens? = try {
        val response = api.refresh(JsonObject().apply { addProperty("refresh_token", refreshToken) }).execute()
        response.body()?.success?.takeIf { !it.accessToken.isNullOrEmpty() }
    } catch (e: Exception) {
        null
    }
}
