package com.elberex.core.view.results_widget

import com.elberex.core.data.ComponentData

/**
 * Widget content ready for a horizontal list: its title and its rows (the list itself, so
 * screens sort, count and remove rows in place).
 */
class WidgetListComponentData(
    val title: String?,
    items: List<ComponentData>
) : WidgetList<ComponentData>() {
    init {
        addAll(items)
    }

    val items: List<ComponentData> get() = this
}
