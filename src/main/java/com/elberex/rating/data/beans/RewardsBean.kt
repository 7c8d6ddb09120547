package com.elberex.rating.data.beans

import com.elberex.core.data.ComponentData

/**
 * A user's badges and their categories, as list rows.
 */
class RewardsBean(
    val badgesData: List<ComponentData>,
    val categoriesData: List<ComponentData>
)
