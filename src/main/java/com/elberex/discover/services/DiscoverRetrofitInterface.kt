package com.elberex.discover.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.services.dto.CommentsResponseDto
import com.elberex.discover.data.responses.DiscoversResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The discover paths of the server (relative to the base URL). */
interface DiscoverRetrofitInterface {

    @GET("discovers")
    suspend fun getDiscoverList(): BaseElberexBean<DiscoversResponse, Any>

    /** Body {"discovers": [id], "categories": [id]}. */
    @POST("discovers")
    suspend fun getDiscover(@Body body: JsonObject): BaseElberexBean<DiscoversResponse, Any>

    /** Body {"likes": [{"id", "like"}]}. */
    @POST("discovers/like")
    suspend fun like(@Body body: JsonObject): BaseElberexBean<Int, Any>

    /** Body {"views": [id]}. */
    @POST("discovers/view")
    suspend fun view(@Body body: JsonElement): BaseElberexBean<Int, Any>

    @GET("discovers/{id}/comments")
    suspend fun getMessageComments(
        @Path("id") id: Int,
        @Query("offset") offset: Int?,
        @Query("comment_id") commentId: Int?
    ): BaseElberexBean<CommentsResponseDto, Any>

    /** Body {"text", "parent_id"}; the result is the new comment's id. */
    @POST("discovers/{id}/comments")
    suspend fun sendMessageComment(@Path("id") id: Int, @Body body: JsonObject): BaseElberexBean<Int, Any>

    /** Body {"comments": [id]}. */
    @POST("discovers/{id}/comments/is-new")
    suspend fun sendIsNewComment(@Path("id") id: Int, @Body body: JsonObject): BaseElberexBean<Int, Any>
}
