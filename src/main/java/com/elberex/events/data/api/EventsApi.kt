package com.elberex.events.data.api

import com.elberex.common_api.data.network.ResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The events module's server calls (paths relative to the base URL).
 */
interface EventsApi {

    /** A page of events that pass the filter and the search text of the body. */
    @POST("events/list")
    suspend fun getEvents(
        @Body body: EventsPostDto,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): ResponseDto<EventsResponse>

    @GET("events/{id}")
    suspend fun getEvent(@Path("id") id: Int): ResponseDto<EventResponse>

    /** A page of the event's sessions with their days. */
    @GET("events/{id}/sessions")
    suspend fun getSessions(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): ResponseDto<SessionsResponse>

    /** Signs the user up for the event, in the given session when it has several. */
    @POST("events/{id}/join")
    suspend fun join(@Path("id") id: Int, @Body body: JoinPostDto): ResponseDto<EventResponse>

    /** Cancels the user's participation. */
    @POST("events/{id}/leave")
    suspend fun leave(@Path("id") id: Int): ResponseDto<EventResponse>

    /** What the video conference needs to start or join the online meeting of a day. */
    @GET("events/days/{id}/zoom")
    suspend fun getZoomConfig(@Path("id") dayId: Int): ResponseDto<ZoomConfigResponse>

    @GET("events/types")
    suspend fun getEventTypes(): ResponseDto<EventTypesResponse>

    /** The event days that touch the period [from, to] (seconds). */
    @GET("events/calendar")
    suspend fun getEventsByRange(
        @Query("from") from: Int,
        @Query("to") to: Int
    ): ResponseDto<CalendarResponse>
}
