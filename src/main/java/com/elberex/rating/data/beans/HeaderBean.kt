package com.elberex.rating.data.beans

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData

/**
 * The head of a user's rating details: who, place and points, badges and the KPI groups.
 */
class HeaderBean(
    val id: Int,
    val name: String,
    val image: Image?,
    val order: Int,
    val points: Int,
    val isCurrentUser: Boolean,
    val rewardsBean: RewardsBean,
    val kpi: Map<ComponentData, List<ComponentData>>
)
