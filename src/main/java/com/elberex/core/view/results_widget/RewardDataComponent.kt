package com.elberex.core.view.results_widget

import com.elberex.core.data.ComponentData

/**
 * The badges widget ready for the list: badge categories and the badges as rows.
 */
class RewardDataComponent(
    val categories: List<ComponentData>,
    val rewards: List<ComponentData>
) : WidgetData {
    val categoriesData: List<ComponentData> get() = categories
    val badgesData: List<ComponentData> get() = rewards
}
