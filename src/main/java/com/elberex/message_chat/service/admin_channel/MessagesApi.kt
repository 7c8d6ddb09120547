/*
 * Retrofit declaration of the admin-channel endpoints. Feedback returns an RxJava Single, while
 * the message calls are suspend functions and must run inside a coroutine. Most results come
 * wrapped in BaseElberexBean, and only the filtered list uses ResponseDto.
 */
package com.elberex.message_chat.service.admin_channel

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.dto.CommentsResponseDto
import com.elberex.core.services.dto.MessagesFilterPostDto
import com.elberex.core.services.dto.MessagesResponseDto
import com.elberex.core.services.dto.OneMessageResponseDto
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Server calls of the admin channel (company messages), contact-us feedback and blocking messages.
 */
interface MessagesApi {

    @POST("feedback")
    fun sendFeedback(@Body body: JsonObject): Single<BaseElberexBean<Int, Any>>

    @GET("messages")
    suspend fun getMessages(): BaseElberexBean<MessagesResponseDto, Any>

    /**
     * Uses the same path as the GET above, but as a POST with the filters in the body and the page
     * as a query parameter. The two overloads differ only by their parameters.
     */
    @POST("messages")
    suspend fun getMessages(
        @Body filters: MessagesFilterPostDto,
        @Query("page") page: Int
    ): ResponseDto<MessagesResponseDto>

    @GET("messages/{id}")
    suspend fun getMessage(@Path("id") id: Int): BaseElberexBean<OneMessageResponseDto, Any>

    @POST("messages/is-new")
    suspend fun sendIsNew(): BaseElberexBean<Int, Any>

    /**
     * Retrofit leaves out a query parameter whose value is null, so offset and comment_id can each
     * be omitted.
     */
    @GET("messages/{id}/comments")
    suspend fun getMessageComments(
        @Path("id") id: Int,
        @Query("offset") offset: Int?,
        @Query("comment_id") commentId: Int?
    ): BaseElberexBean<CommentsResponseDto, Any>

    /**
     * Like and unlike are separate endpoints, and each answers with the updated message.
     */
    @POST("messages/{id}/like")
    suspend fun sendLike(@Path("id") id: Int): BaseElberexBean<OneMessageResponseDto, Any>

    @POST("messages/{id}/unlike")
    suspend fun sendUnlike(@Path("id") id: Int): BaseElberexBean<OneMessageResponseDto, Any>

    /**
     * The JsonObject body is built by the caller, so its fields are not checked here.
     */
    @POST("messages/{id}/comments")
    suspend fun sendMessageComment(@Path("id") id: Int, @Body body: JsonObject): BaseElberexBean<Int, Any>

    @POST("messages/{id}/comments/is-new")
    suspend fun sendIsNewComment(@Path("id") id: Int, @Body body: JsonObject): BaseElberexBean<Int, Any>

    @POST("messages/{id}/unblock")
    suspend fun unblockMessage(@Path("id") id: Int): BaseElberexBean<OneMessageResponseDto, Any>
}
