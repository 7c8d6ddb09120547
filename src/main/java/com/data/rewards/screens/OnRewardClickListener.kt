package com.data.rewards.screens

import com.elberex.core.data.Reward

/**
 * Told when a row of a user's reward list is clicked: its position and the reward.
 */
interface OnRewardClickListener {
    fun onRewardItemClick(position: Int, reward: Reward)
}
