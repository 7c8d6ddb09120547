/*
 * Declares the learning items, events and deadline HTTP endpoints as Retrofit suspend methods.
 * None of the paths starts with a slash, so each resolves against the client's base URL. Post DTOs
 * are serialized as the request body, @Query arguments are appended to the URL and @Path ids are
 * inserted into it. Every call wraps its payload in ResponseDto. Most list calls take module_id,
 * page and per_page; the tags and nodes calls send no per_page, and the events call sends no
 * module_id.
 */
package com.elberex.learningprograms.data.api

import com.elberex.common_api.data.network.ResponseDto
import com.elberex.learningprograms.data.api.post.EventsPostDto
import com.elberex.learningprograms.data.api.post.LearningItemsPostDto
import com.elberex.learningprograms.data.api.post.LearningItemsStatisticPostDto
import com.elberex.learningprograms.data.api.response.EventListResponseDto
import com.elberex.learningprograms.data.api.response.LearningItemNextNodeResponseDto
import com.elberex.learningprograms.data.api.response.LearningItemsResponseDto
import com.elberex.learningprograms.data.api.response.LearningNodeDeadlineDto
import com.elberex.learningprograms.data.api.response.LearningNodeDeadlinePostDto
import com.elberex.learningprograms.data.api.response.LearningNodesResponseDto
import com.elberex.learningprograms.data.api.response.LearningStatisticResponseDto
import com.elberex.learningprograms.data.api.response.LearningTagsResponseDto
import com.elberex.learningprograms.data.api.response.LearningUpdatesResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface LearningItemsApi {

    @POST("learning-items")
    suspend fun getLearningItems(
        @Body
        body: LearningItemsPostDto,
        @Query("module_id")
        moduleId: Int,
        @Query("page")
        page: Int,
        @Query("per_page")
        perPage: Int,
    ): ResponseDto<LearningItemsResponseDto>

    @POST("learning-items/stat")
    suspend fun getLearningItemStatistic(
        @Body
        body: LearningItemsStatisticPostDto,
        @Query("module_id")
        moduleId: Int,
        @Query("page")
        page: Int,
        @Query("per_page")
        perPage: Int,
    ): ResponseDto<LearningStatisticResponseDto>

    /**
     * Takes the same parameters and returns the same response type as getUpdates; only the path,
     * under stat, differs.
     */
    @GET("learning-items/stat/updates")
    suspend fun getStatisticUpdates(
        @Query("module_id")
        moduleId: Int,
        @Query("page")
        page: Int,
        @Query("per_page")
        perPage: Int,
    ): ResponseDto<LearningUpdatesResponseDto>

    @GET("learning-items/updates")
    suspend fun getUpdates(
        @Query("module_id")
        moduleId: Int,
        @Query("page")
        page: Int,
        @Query("per_page")
        perPage: Int,
    ): ResponseDto<LearningUpdatesResponseDto>

    /**
     * Kotlin fills in the default, so a caller that omits perPage still sends per_page=20.
     */
    @POST("events/list")
    suspend fun getEvents(
        @Body
        body: EventsPostDto,
        @Query("page")
        page: Int,
        @Query("per_page")
        perPage: Int = 20,
    ): ResponseDto<EventListResponseDto>

    @GET("learning-items/tracks/{id}/status")
    suspend fun getNextNode(
        @Path("id") id: String,
        @Query("module_id")
        moduleId: Int
    ): ResponseDto<LearningItemNextNodeResponseDto>

    @GET("learning-items/tags")
    suspend fun getLearningTags(
        @Query("module_id")
        moduleId: Int,
        @Query("page")
        page: Int
    ): ResponseDto<LearningTagsResponseDto>

    /**
     * Retrofit URL-encodes the id into the path: LearningItemId.get("learning_programs", 7) yields
     * learning_program_7, which gives learning-items/learning_program_7/nodes.
     */
    @GET("learning-items/{id}/nodes")
    suspend fun getLearningNodes(
        @Path("id") id: String,
        @Query("module_id")
        moduleId: Int,
        @Query("page")
        page: Int,
    ): ResponseDto<LearningNodesResponseDto>

    /**
     * Despite its name, this call is a POST whose body carries the module id and the program ids.
     * The payload is a plain list of LearningNodeDeadlineDto with no paging meta.
     */
    @POST("learning-items/{id}/node/deadline")
    suspend fun getDeadline(
        @Path("id") id: String,
        @Body body: LearningNodeDeadlinePostDto,
    ): ResponseDto<List<LearningNodeDeadlineDto>>
}
