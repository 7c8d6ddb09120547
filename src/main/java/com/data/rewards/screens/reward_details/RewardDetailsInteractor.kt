/*
 * Gives the reward details presenter access to the rewards API, network state, new-entity marks
 * and the stored user. Assign and revoke pass straight to the API as Singles. getReward loads
 * every badge with its categories and rebuilds one reward together with its category name.
 */
package com.data.rewards.screens.reward_details

import com.data.rewards.data.RewardsApiService
import com.elberex.core.data.Reward
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.screens.types.base.interactor.Interactor

import io.reactivex.Single

import javax.inject.Inject

class RewardDetailsInteractor @Inject constructor(
    val api: RewardsApiService,
    val networkStateProvider: NetworkStateProvider,
    val isNewProvider: IsNewEntityRepository,
    val userStorage: UserStorage
) : Interactor() {

    fun assignReward(badgeId: Int, userId: Int, comment: String): Single<BaseElberexBean<Int, Any>> =
        api.assignReward(badgeId, userId, comment)

    fun revokeAward(id: Int) =
        api.revokeAward(id)

    /**
     * Picks the first badge whose badgeId equals id, then pairs it with the name of the first
     * category whose id matches its categoryId; if no category matches, the name is null.
     */
    fun getReward(id: Int): Single<Reward> = api.getRewardsWithCategory().map { rewardWithCategory ->
        val realReward =
            rewardWithCategory.success.badges.firstOrNull { it.badgeId == id }?.let { reward ->
                val categoryName =
                    rewardWithCategory.success.categories.firstOrNull { it.id == reward.categoryId }?.name
                Reward(reward, categoryName)
            }
        // If no badge has this id, the non-null assertion throws inside map, so the Single emits
        // an error instead of a value.
        realReward!!
    }

    fun isOnline() = networkStateProvider.isConnected()

    suspend fun dropIsNew(moduleId: Int, assignmentId: Int) {
        isNewProvider.addIsNew(moduleId, assignmentId, "reward")
    }

    fun isLocalUserBoss() = userStorage.getUser().role == User.Role.BOSS
}
