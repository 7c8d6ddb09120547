/*
 * Loads a user's rating badge detalization from the API and keeps related local state in step with
 * it. The signed-in user's count of new badges is written to the key-value store, and viewed
 * rewards are reported through the is-new repository. It also exposes online status and the stored
 * user to the presenter.
 */
package com.elberex.rating.screens.detalization

import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.Reward
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.dataset.Pair
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.services.RatingApiService
import com.elberex.rating.services.RatingContextInteractorService
import com.elberex.screens.types.base.interactor.Interactor

import io.reactivex.Single

import javax.inject.Inject

class DetalizationInteractor @Inject constructor(
    private val apiService: RatingApiService,
    private val contextInteractor: RatingContextInteractorService,
    private val userStorage: UserStorage,
    private val appStore: KeyValueStore,
    private val isNewProvider: IsNewEntityRepository,
    private val eventBus: AppEventBus
) : Interactor() {

    val isOnline: Boolean
        get() = contextInteractor.isOnline
    val user: User
        get() = userStorage.user

    fun getRatingBadgeUser(
        ratingId: Int,
        isMyTeam: Boolean,
        userId: Int
    ): Single<Pair<HeaderBean, Map<Category, List<RatingMaterialModel>>>> =
        apiService.getRatingBadgeUser(ratingId, isMyTeam, userId)
            .map {
                // Remember how many new badges the current user has
                var count = 0
                // Counts the badges whose component map holds an IsNewComponent key; for example,
                // three badges with two of them flagged gives 2.
                for (data in it.left.rewardsBean.badgesData) {
                    if (data.data.containsKey(IsNewComponent::class.java)) count += 1
                }
                // Stores the count only when the loaded data belongs to the signed-in user, so
                // viewing someone else's detalization leaves the stored value unchanged.
                if (userId == user.id)
                    appStore.setInt("rewards_item_new_count", count)
                it
            }

    suspend fun sendRewardIsNew(moduleId: Int, items: List<Reward>) {
        items.forEach {
            val assignmentId = it.assignmentId
            // Rewards without an assignment id are skipped, and each remaining one is registered
            // under the "reward" type.
            if (assignmentId != null)
                isNewProvider.addIsNew(moduleId, assignmentId, "reward")
        }
    }

    fun isCurrentUser(id: Int) = userStorage.user.id == id
}
