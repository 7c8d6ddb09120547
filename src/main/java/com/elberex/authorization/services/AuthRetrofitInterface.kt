/*
 * Declares the suspend Retrofit calls of the authorization API, each path relative to the client's
 * base URL. Most answers come wrapped in BaseElberexBean with a success type and an error type.
 * The four sign-in calls (password, OAuth2, registration, SMS login) return LoginRequestBean
 * instead. Callers build the request bodies as Gson JsonObjects.
 */
package com.elberex.authorization.services

import com.elberex.authorization.data.AuthUriDto
import com.elberex.authorization.data.FormAvailableAnswersResponse
import com.elberex.authorization.data.FormSectionDto
import com.elberex.authorization.data.LicenseBean
import com.elberex.authorization.data.VerifyBean
import com.elberex.authorization.data.VerifyCodeBean
import com.elberex.authorization.data.requests.GroupRoute
import com.elberex.authorization.data.requests.GroupsDto
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The sign-in, registration, recovery, licence and profile completion calls.
 */
interface AuthRetrofitInterface {

    @GET("auth/license")
    suspend fun getLicense(): BaseElberexBean<LicenseBean, Any>

    @POST("auth/license/accept")
    suspend fun acceptLicense(): BaseElberexBean<Any, Any>

    @GET("auth/verification/form")
    suspend fun form(): BaseElberexBean<List<FormSectionDto>, Any>

    /**
     * Same path as form(): GET reads the form sections and POST sends the answers.
     */
    @POST("auth/verification/form")
    suspend fun sendForm(@Body body: JsonObject): BaseElberexBean<Any, Any>

    /**
     * One page of the available answers for question id, with the search text sent as the query
     * parameter.
     */
    @GET("auth/verification/form/{id}/answers")
    suspend fun getFormDropDownItems(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("query") query: String
    ): BaseElberexBean<FormAvailableAnswersResponse, Any>

    /**
     * Gets the sign-in page address (AuthUriDto) for profile_id, passing the address to redirect
     * back to.
     */
    @GET("auth/oauth2/uri")
    suspend fun getOAuthUri(
        @Query("profile_id") id: Int,
        @Query("redirect_uri") uri: String
    ): BaseElberexBean<AuthUriDto, Any>

    @POST("auth/oauth2")
    suspend fun oAuth2(@Body body: JsonObject): LoginRequestBean

    @POST("auth/login")
    suspend fun loginPassword(@Body body: JsonObject): LoginRequestBean

    @POST("auth/registration")
    suspend fun registration(@Body body: JsonObject): LoginRequestBean

    /**
     * Recovery runs in three calls: request a code, validate it, then save the new password.
     */
    @POST("auth/recovery/code")
    suspend fun getRecoveryCode(@Body body: JsonObject): BaseElberexBean<VerifyCodeBean, Any>

    @POST("auth/recovery/validate")
    suspend fun validateRecoveryCode(@Body body: JsonObject): BaseElberexBean<Any, Any>

    @POST("auth/recovery/password")
    suspend fun saveRecoveryPassword(@Body body: JsonObject): BaseElberexBean<Int, Any>

    /**
     * Phone and e-mail each have a code call and a verification call, and the verification calls
     * answer with VerifyBean.
     */
    @POST("auth/verification/phone/code")
    suspend fun sendPhoneCode(@Body body: JsonObject): BaseElberexBean<Any, Any>

    @POST("auth/verification/email/code")
    suspend fun sendEmailCode(@Body body: JsonObject): BaseElberexBean<Any, Any>

    @POST("auth/verification/phone")
    suspend fun verifyPhone(@Body body: JsonObject): BaseElberexBean<VerifyBean, Any>

    @POST("auth/verification/email")
    suspend fun verifyEmail(@Body body: JsonObject): BaseElberexBean<VerifyBean, Any>

    @POST("auth/verification/password")
    suspend fun setVerificationPassword(@Body body: JsonObject): BaseElberexBean<Int, Any>

    /**
     * Group calls: root groups by page, then search and children, which take their filter in the
     * body and the page in the query.
     */
    @GET("auth/verification/groups/root")
    suspend fun getRootGroups(@Query("page") page: Int): BaseElberexBean<GroupsDto, Any>

    /**
     * The error side here is a map, unlike the other calls, whose error type is Any.
     */
    @POST("auth/verification")
    suspend fun verifyUserInfo(@Body body: JsonObject): BaseElberexBean<Int, Map<String, Any?>>

    @POST("auth/verification/groups/route")
    suspend fun getRoute(@Body body: JsonObject): BaseElberexBean<GroupRoute, Any>

    @POST("auth/verification/groups/search")
    suspend fun getGroupsByParentGroup(@Body body: JsonObject, @Query("page") page: Int): BaseElberexBean<GroupsDto, Any>

    @POST("auth/verification/groups/children")
    suspend fun getChildGroups(@Body body: JsonObject, @Query("page") page: Int): BaseElberexBean<GroupsDto, Any>

    /**
     * SMS login takes two calls: request a code, then send it to get the login answer.
     */
    @POST("auth/sms/code")
    suspend fun requestLoginSmsCode(@Body body: JsonObject): BaseElberexBean<VerifyCodeBean, Any>

    @POST("auth/sms/login")
    suspend fun sendLoginSmsCode(@Body body: JsonObject): LoginRequestBean
}
