/*
 * Singleton Type value that UserRewardsArg.DetailsArg attaches to its arguments.
 */
package com.data.rewards.screens.reward_screen

object Details : Type()
