package com.elberex.core.view.results_widget

import com.elberex.core.data.ComponentData

/**
 * Widget content ready for a horizontal list: its title and its rows.
 */
class WidgetListComponentData(
    val title: String,
    val items: List<ComponentData>
) : WidgetData {
    fun isEmpty(): Boolean = items.isEmpty()
}
