/*
 * Picks one of four reward endpoints from the screen's flags and turns each reply into a
 * RewardsWithCategoryResponse whose category list keeps only the categories that at least one
 * returned badge uses. The rating route wins whenever isRating is set and a user id exists.
 * Otherwise the type value chooses between the user's own materials and the assignable rewards,
 * which are split by the sign of their score. With no user id, or with any other type, the general
 * catalogue is loaded.
 */
package com.data.rewards.screens.rewards

import com.data.rewards.data.RewardsApiService
import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

class RewardsInfinityInteractor @Inject constructor(
    private val api: RewardsApiService
) : Interactor() {

    fun getRewards(
        type: Int,
        userId: Int?,
        isRating: Boolean,
        managerId: Int?,
        groupId: Int?,
        ratingId: Int?,
        isMyTeam: Boolean
    ): Single<RewardsWithCategoryResponse> =
        if (isRating && userId != null) {
            api.getRatingBadgeUser(userId, ratingId, isMyTeam).map {
                // For example, badges in categories 3, 3 and 5 checked against categories 3, 4 and
                // 5 keep only categories 3 and 5.
                val categories = it.success.badges.map { it.categoryId }.toSet()
                return@map RewardsWithCategoryResponse(
                    it.success.badges,
                    it.success.categories.filter { it.id in categories }
                )
            }
        } else if (userId != null && (type == 0 || type == -1)) {
            api.getUserMaterials(userId, managerId, groupId).map {
                val categories = it.success.badges.map { it.categoryId }.toSet()
                return@map RewardsWithCategoryResponse(
                    it.success.badges,
                    it.success.categories.filter { it.id in categories }
                )
            }
        } else if (userId != null && type == 2) {
            api.getRewardForAssign(
                userId,
                managerId,
                groupId
            ).map {
                // Type 2 keeps only badges with a negative score, and its categories come from
                // these filtered badges.
                val badges =
                    it.success.badges.let { it.filter { it.scores.toInt() < 0 } }
                val categories = badges.map { it.categoryId }.toSet()
                return@map RewardsWithCategoryResponse(
                    badges,
                    it.success.categories.filter { it.id in categories }
                )
            }
        } else if (userId != null && type == 1) {
            api.getRewardForAssign(
                userId,
                managerId,
                groupId
            ).map {
                // Type 1 is the complement: badges with a zero or positive score.
                val badges =
                    it.success.badges.let { it.filter { it.scores.toInt() >= 0 } }
                val categories = badges.map { it.categoryId }.toSet()
                return@map RewardsWithCategoryResponse(
                    badges,
                    it.success.categories.filter { it.id in categories }
                )
            }
        } else {
            api.getRewardsWithCategory().map {
                val categories = it.success.badges.map { it.categoryId }.toSet()
                return@map RewardsWithCategoryResponse(
                    it.success.badges,
                    it.success.categories.filter { it.id in categories }
                )
            }
        }
}
