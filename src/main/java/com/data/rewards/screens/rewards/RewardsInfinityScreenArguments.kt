package com.data.rewards.screens.rewards

import com.elberex.core.data.Category
import com.elberex.core.data.Reward
import com.elberex.screens.ScreenArguments

/**
 * Аргументы экрана наград
 * @param details id раздела
 * @param category категория наград
 * @param userId id пользователя, чьи рейтинги отображаются
 * @param managerId id менеджера
 * @param groupId id группы
 * @param isRating флаг отображения происходит в рейтинге или в разделе
 * @param ratingId id рейтинга, в котором отображается
 * @param onAddRewardClick колбек-признак добавления награды
 * @param onRewardClick колбек-признак нажатия на награду
 */
class RewardsInfinityScreenArguments(
    val details: Int,
    val category: Category?,
    val userId: Int?,
    val managerId: Int?,
    val groupId: Int?,
    val isRating: Boolean,
    val ratingId: Int?,
    val isMyTeam: Boolean,
    val onAddRewardClick: () -> Unit,
    val onRewardClick: (Reward) -> Unit,
) : ScreenArguments {

    /**
     * The companion only holds a module name constant; nothing in the arguments reads it, so
     * callers compare against it themselves when telling a rating context apart from a section.
     */
    companion object {
        const val RATING_MODULE_NAME: String = "rating"
    }
}
