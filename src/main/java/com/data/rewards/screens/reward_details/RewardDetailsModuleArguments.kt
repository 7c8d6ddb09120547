/*
 * Holds the single module id passed to the reward details module.
 */
package com.data.rewards.screens.reward_details

import com.elberex.modules.ModuleArguments

class RewardDetailsModuleArguments(
    val id: Int
) : ModuleArguments
