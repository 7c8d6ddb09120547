package com.elberex.core.features.blocking_message.data.network

import com.elberex.core.data.api.BaseElberexBean
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Server calls of the blocking messages: the user's messages of the "block" scope, and telling the
 * server that the user has read (unblocked) one.
 */
interface BlockingMessageApi {

    @GET("messages")
    suspend fun getBlockingMessages(@Query("scope") scope: String): BaseElberexBean<List<BlockingMessageDto>, Any>

    @POST("messages/{id}/unblock")
    suspend fun unblockMessage(@Path("id") id: Int): BaseElberexBean<Any, Any>
}
