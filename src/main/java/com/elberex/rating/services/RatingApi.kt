/*
 * Declares the Retrofit HTTP endpoints for ratings, rating members, badges and rating conditions,
 * with paths relative to the service's base URL. The same endpoints appear in two styles: RxJava
 * Single or Call methods used by the older wrapper service, and suspend functions that return the
 * parsed body directly.
 */
package com.elberex.rating.services

import com.elberex.core.data.RatingsResponse
import com.elberex.core.data.RewardsResponse
import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.rating.services.dtos.RatingResponse
import com.elberex.rating.services.dtos.RatingUserResponse
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RatingApi {

    @GET("achievements/ratings")
    fun getRatings(): Single<RatingsResponse>

    /**
     * Null offset or limit values are left out of the query by Retrofit. Unlike getRatingUsers,
     * this call sends no is_my_team flag.
     */
    @GET("achievements/ratings/{ratingId}/users")
    fun getRatingOld(@Path("ratingId") id: Int, @Query("offset") offset: Int?, @Query("limit") limit: Int?): Single<BaseElberexBean<RatingResponse, Any>>

    @GET("achievements/ratings")
    suspend fun getRatingList(): RatingsResponse

    /**
     * is_my_team is sent as an integer flag, and the wrapper service converts its Boolean with
     * toInt().
     */
    @GET("achievements/ratings/{ratingId}/users")
    suspend fun getRatingUsers(
        @Path("ratingId") id: Int,
        @Query("is_my_team") isMyTeam: Int,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?
    ): BaseElberexBean<RatingResponse, Any>

    @GET("achievements/rating/{ratingId}/user/{userId}/details")
    fun getRatingBadgeUser(
        @Path("ratingId") ratingId: Int,
        @Path("userId") userId: Int,
        @Query("is_my_team") isMyTeam: Int
    ): Single<RatingUserResponse>

    @GET("achievements/badges")
    fun getRewards(): Single<RewardsWithCategoryResponse>

    @GET("achievements/badges")
    fun getRewardsResponse(): Call<RewardsResponse>

    /**
     * ConditionsDto is resolved from this same package, since it has no import.
     */
    @GET("achievements/ratings/{ratingId}/conditions")
    suspend fun getConditions(@Path("ratingId") id: Int): BaseElberexBean<ConditionsDto, Any>

    /**
     * Sends the JSON body as given; its fields are built by the caller.
     */
    @POST("achievements/badges/clear-is-new")
    fun sendRewardIsNew(@Body body: JsonObject): Single<BaseElberexBean<Any, Any>>
}
