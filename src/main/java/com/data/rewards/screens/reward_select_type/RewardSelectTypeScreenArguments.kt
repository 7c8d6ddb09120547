/*
 * Arguments for the select-type overlay; the presenter reads only the two callbacks, not the ids.
 */
package com.data.rewards.screens.reward_select_type

import com.elberex.screens.ScreenArguments

class RewardSelectTypeScreenArguments(
        val userId: Int,
        val managerId: Int?,
        val groupId: Int?,
        val onAssignRewardCategoryClick: (type: Int) -> Unit,
        val onBackClick: () -> Unit
) : ScreenArguments
