/*
 * Records that the user has viewed a reward by calling addIsNew on the repository for the given
 * module. The reward's assignment id is the entity id, with "reward" as the entity type.
 */
package com.data.rewards.screens.rewards_category

import com.elberex.core.data.Reward
import com.elberex.core.data.user.UserStorage
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * Интерактор
 */
class RewardsCategoryInteractor @Inject constructor(
    private val isNewProvider: IsNewEntityRepository,
    private val userStorage: UserStorage
) : Interactor() {

    /**
     * Отправка, что награда просмотрена
     * @param moduleId Идентификатор модуля
     * @param item Награда
     */
    suspend fun sendRewardIsNew(
        moduleId: Int,
        item: Reward
    ) {
        // A reward with a null assignmentId is sent with id 0.
        isNewProvider.addIsNew(
            moduleId,
            item.assignmentId ?: 0,
            "reward"
        )
    }
}
