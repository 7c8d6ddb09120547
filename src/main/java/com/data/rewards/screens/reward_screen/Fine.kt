/*
 * Singleton Type value that UserRewardsArg.FineArg attaches to its arguments.
 */
package com.data.rewards.screens.reward_screen

object Fine : Type()
