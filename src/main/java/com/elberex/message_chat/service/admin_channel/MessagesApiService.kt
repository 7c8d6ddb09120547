/*
 * Client for the MessagesApi admin-channel endpoints, built on a base class that holds the
 * Retrofit service for the given base URL and OkHttp client. This class names the interface and
 * shapes the request bodies. Feedback is sent as an RxJava Single. The other calls are suspend
 * functions that return the response wrappers unchanged.
 */
package com.elberex.message_chat.service.admin_channel

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.dto.CommentsResponseDto
import com.elberex.core.services.dto.MessagesFilterPostDto
import com.elberex.core.services.dto.MessagesResponseDto
import com.elberex.core.services.dto.OneMessageResponseDto
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.utils.json
import com.google.gson.JsonObject
import io.reactivex.Single
import okhttp3.OkHttpClient
import javax.inject.Inject

class MessagesApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<MessagesApi>(baseUrl, okClient, eventBus) {

    companion object {
        const val scopeBlock = "block"
    }

    /**
     * Tells the base class which Retrofit interface to build for retrofitService.
     */
    override fun getServiceClass(): Class<MessagesApi> {
        return MessagesApi::class.java
    }

    fun sendFeedback(
        subject: String,
        message: String,
        info: String
    ): Single<BaseElberexBean<Int, Any>> {
        // The message text goes under the key "body", not "message".
        val jo = JsonObject()
        jo.addProperty("subject", subject)
        jo.addProperty("body", message)
        jo.addProperty("info", info)
        return getRetrofitService().sendFeedback(jo)
    }

    suspend fun getMessages(): BaseElberexBean<MessagesResponseDto, Any> = retrofitService.getMessages()

    /**
     * Unlike the no-argument overload, this filtered, paged variant returns a ResponseDto wrapper.
     */
    suspend fun getMessages(filters: MessagesFilterPostDto, page: Int): ResponseDto<MessagesResponseDto> = retrofitService.getMessages(filters, page)

    suspend fun getMessage(id: Int): BaseElberexBean<OneMessageResponseDto, Any> = retrofitService.getMessage(id)

    suspend fun clearIsNew(): BaseElberexBean<Int, Any> = retrofitService.sendIsNew()

    /**
     * Null offset or commentId values are passed through to the API as they are.
     */
    suspend fun getMessageComments(
            id: Int,
            offset: Int?,
            commentId: Int?,
    ): BaseElberexBean<CommentsResponseDto, Any> = retrofitService.getMessageComments(id, offset, commentId)

    suspend fun sendLike(id: Int): BaseElberexBean<OneMessageResponseDto, Any> = retrofitService.sendLike(id)

    suspend fun sendUnlike(id: Int): BaseElberexBean<OneMessageResponseDto, Any> = retrofitService.sendUnlike(id)

    /**
     * parentId has a default and sits before message, so callers leaving it out must pass message
     * by name.
     */
    suspend fun sendComment(id: Int, parentId: Int? = null, message: String): BaseElberexBean<Int, Any> = retrofitService.sendMessageComment(
            id,
            json {
                to("text", message)
                // parent_id is written only for replies. A top-level comment sends just text,
                // while parentId 42 adds "parent_id": 42.
                parentId?.let {
                    to("parent_id", parentId)
                }
            }
    )

    /**
     * The response is discarded and the function returns Unit; failures still propagate as
     * exceptions.
     */
    suspend fun sendIsNewComments(id: Int, commentIds: List<Int>) {
        retrofitService.sendIsNewComment(
                id,
                json {
                    to("comments", commentIds)
                }
        )
    }

    suspend fun unblockMessage(messageId: Int): BaseElberexBean<OneMessageResponseDto, Any> {
        return retrofitService.unblockMessage(messageId)
    }

}
