package com.elberex.tasks.screens.common

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter

/** Redraws the row that shows [item]. */
internal fun ComponentAdapter.refreshItem(item: ComponentData) {
    notifyItemChanged(item)
}
