/*
 * Screen arguments holding a user id and a Type value, where each companion factory pairs the id
 * with one fixed value.
 */
package com.data.rewards.screens.reward_screen

import com.elberex.screens.ScreenArguments

class UserRewardsArg(
        val userId: Int,
        val type: Type
) : ScreenArguments {

    companion object {
        fun AssignArg(userId: Int) = UserRewardsArg(userId, Assign)

        fun FineArg(userId: Int) = UserRewardsArg(userId, Fine)

        fun DetailsArg(userId: Int) = UserRewardsArg(userId, Details)
    }
}
