/*
 * Sealed base for the Assign, Fine and Details values that UserRewardsArg carries.
 */
package com.data.rewards.screens.reward_screen

sealed class Type
