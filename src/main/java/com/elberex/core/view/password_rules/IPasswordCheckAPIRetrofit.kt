package com.elberex.core.view.password_rules

import com.elberex.core.services.configuration.data.PasswordValidationResponse
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The server's password rule checks: for the signed-in user's new password, for a password chosen
 * at registration, and for one set while restoring access.
 */
interface IPasswordCheckAPIRetrofit {

    @POST("profile/password/validate")
    suspend fun validatePassword(@Body body: JsonObject): PasswordValidationResponse

    @POST("registration/password/validate")
    suspend fun validateRegistrationPassword(@Body body: JsonObject): PasswordValidationResponse

    @POST("recovery/password/validate")
    suspend fun validateRecoveryPassword(@Body body: JsonObject): PasswordValidationResponse
}
