/*
 * Click callbacks that a presenter implements so the rewards row holders can report taps.
 */
package com.data.rewards.screens.rewards

import com.elberex.core.data.Category
import com.elberex.core.data.Reward

interface RewardsClickListener {

    fun onSingleRewardClick(reward: Reward)

    fun onCategoryClick(category: Category)

    fun onRewardsClick()
}
