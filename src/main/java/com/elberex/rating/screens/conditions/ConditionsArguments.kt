package com.elberex.rating.screens.conditions

import com.elberex.screens.ScreenArguments

/**
 * The rating whose rules are shown.
 */
class ConditionsArguments(
    val ratingId: Int
) : ScreenArguments
