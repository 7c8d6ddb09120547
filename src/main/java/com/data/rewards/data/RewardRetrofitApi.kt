/*
 * Declares the Retrofit endpoints for badges, ratings and per-user badge lists, resolved against a
 * base URL given elsewhere. Most calls return RxJava Singles, one returns a plain Call, and the
 * two POSTs take a JSON body built by the caller. Retrofit leaves out null query values, so
 * manager and group filters are optional.
 */
package com.data.rewards.data

import com.elberex.core.data.RatingsResponse
import com.elberex.core.data.RewardsResponse
import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.JsonObject

import io.reactivex.Single

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RewardRetrofitApi {

    @GET("achievements/badges")
    fun getRewardsResponse(): Call<RewardsResponse>

    /**
     * Same path as getRewardsResponse, parsed into a different response type inside a Single.
     */
    @GET("achievements/badges")
    fun getRewardsWithCategory(): Single<RewardsWithCategoryResponse>

    @GET("achievements/badges/user/{userId}/available")
    fun getRewardForAssign(
        @Path("userId") userId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): Single<RewardsWithCategoryResponse>

    /**
     * A team endpoint whose reply is read into the same badge-with-category type.
     */
    @GET("myteam/employees/{userId}/info")
    fun getMaterialsForUser(
        @Path("userId") userId: Int,
        @Query("manager_id") managerId: Int?,
        @Query("group_id") groupId: Int?
    ): Single<RewardsWithCategoryResponse>

    @POST("achievements/badges/users/assign")
    fun assignReward(@Body body: JsonObject): Single<BaseElberexBean<Int, Any>>

    @POST("achievements/badges/users/remove")
    fun revokeAward(@Body body: JsonObject): Single<BaseElberexBean<Int, Any>>

    @GET("achievements/ratings")
    fun getRatings(): Single<RatingsResponse>

    /**
     * is_my_team goes out as an integer; the service converts from a boolean.
     */
    @GET("achievements/rating/{ratingId}/user/{userId}/details")
    fun getRatingBadgeUser(
        @Path("ratingId") ratingId: Int,
        @Path("userId") userId: Int,
        @Query("is_my_team") isMyTeam: Int
    ): Single<RewardsWithCategoryResponse>

    /**
     * The fixed query asks only for the first assignment of the badge.
     */
    @GET("achievements/badge/{badge_id}/assignments?limit=1&offset=0")
    fun getSingleReward(@Path("badge_id") badgeId: Int): Single<RewardsWithCategoryResponse>

}
