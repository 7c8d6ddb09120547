/*
 * Wraps the badge Retrofit interface for callers, building the JSON bodies for assign and revoke
 * and passing the other reads straight through. The base class receives the base URL, OkHttp
 * client and event bus and supplies retrofitService, which every method here uses; getServiceClass
 * tells it which interface to build. The rating-details lookup chains two requests when no rating
 * id is given.
 */
package com.data.rewards.data

import com.elberex.core.data.RatingsResponse
import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.toInt
import com.google.gson.JsonObject

import io.reactivex.Single

import javax.inject.Inject

import okhttp3.OkHttpClient

class RewardsApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<RewardRetrofitApi>(baseUrl, okClient, eventBus) {
    override fun getServiceClass(): Class<RewardRetrofitApi> = RewardRetrofitApi::class.java

    fun assignReward(badgeId: Int, userId: Int, comment: String): Single<BaseElberexBean<Int, Any>> {
        // Keys must match the server's field names; all three are sent on every call, including an
        // empty comment.
        val obj = JsonObject()
        obj.addProperty("badge_id", badgeId)
        obj.addProperty("user_id", userId)
        obj.addProperty("comment", comment)
        return retrofitService.assignReward(obj)
    }

    /**
     * Takes the id of an assignment record, sent as badge_assignment_id, not a badge id.
     */
    fun revokeAward(assignmentId: Int): Single<BaseElberexBean<Int, Any>> {
        val obj = JsonObject()
        obj.addProperty("badge_assignment_id", assignmentId)
        return retrofitService.revokeAward(obj)
    }

    fun getRewardsWithCategory(): Single<RewardsWithCategoryResponse> =
        retrofitService.getRewardsWithCategory()

    fun getRewardForAssign(
        userId: Int,
        managerId: Int?,
        groupId: Int?
    ): Single<RewardsWithCategoryResponse> =
        retrofitService.getRewardForAssign(userId, managerId, groupId)

    /**
     * Forwards to getMaterialsForUser, the team employee info endpoint.
     */
    fun getUserMaterials(
        userId: Int,
        managerId: Int?,
        groupId: Int?
    ): Single<RewardsWithCategoryResponse> =
        retrofitService.getMaterialsForUser(userId, managerId, groupId)

    /**
     * Parameter order differs from the interface, which takes ratingId before userId; isMyTeam is
     * turned into an integer with toInt.
     */
    fun getRatingBadgeUser(userId: Int, ratingId: Int?, isMyTeam: Boolean): Single<RewardsWithCategoryResponse> {
        return if (ratingId != null){
            retrofitService.getRatingBadgeUser(ratingId, userId, isMyTeam.toInt())
            }else {
            // Without a rating id, the first rating from the list is used
            retrofitService.getRatings().map {
                it.success.ratings[0]
            }.flatMap {
                // A ratings list with no entries makes ratings[0] throw, and so does a null success
                // left by the JSON; either error ends the Single.
                retrofitService.getRatingBadgeUser(it.id, userId, isMyTeam.toInt())
            }
        }
    }

    fun getSingleReward(badgeId: Int): Single<RewardsWithCategoryResponse> =
        retrofitService.getSingleReward(badgeId)
}
