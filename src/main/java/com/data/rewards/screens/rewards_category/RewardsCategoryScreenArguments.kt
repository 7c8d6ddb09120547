package com.data.rewards.screens.rewards_category

import com.elberex.core.data.Category
import com.elberex.core.data.Reward
import com.elberex.screens.ScreenArguments

/**
 * One page of the rewards pager: a category (id -1 for all) and its rewards, in the context of the
 * pager (details: -1 the user's rewards, 0 view only, 1 award, 2 warning).
 */
class RewardsCategoryScreenArguments(
    val category: Category,
    val rewards: List<Reward>,
    val details: Int,
    val userId: Int? = null,
    val managerId: Int?,
    val groupId: Int?,
    val onRewardClick: (Reward) -> Unit
) : ScreenArguments
