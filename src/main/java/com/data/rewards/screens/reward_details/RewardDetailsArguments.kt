/*
 * Holds the reward, action code and optional ids for the reward details screen; the badge-only
 * constructor uses an empty Reward with action 0.
 */
package com.data.rewards.screens.reward_details

import com.elberex.core.data.Reward
import com.elberex.screens.ScreenArguments

class RewardDetailsArguments(
    var reward: Reward,
    val rewardAction: Int,
    val userId: Int?,
    val badgeId: Int?,
    val managerId: Int?,
    val groupId: Int?,
) : ScreenArguments {

    constructor(badgeId: Int, managerId: Int?, groupId: Int?) :
            this(Reward(), 0, null, badgeId, managerId, groupId)
}
