/*
 * Carries the rating id, team flag and user id that select which detalization to load.
 */
package com.elberex.rating.screens.detalization

import com.elberex.screens.ScreenArguments

class DetalizationArguments(
    val ratingId: Int,
    val isMyTeam: Boolean,
    val userId: Int
) : ScreenArguments
