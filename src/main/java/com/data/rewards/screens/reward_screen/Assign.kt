/*
 * Singleton Type value that UserRewardsArg.AssignArg attaches to its arguments.
 */
package com.data.rewards.screens.reward_screen

object Assign : Type()
