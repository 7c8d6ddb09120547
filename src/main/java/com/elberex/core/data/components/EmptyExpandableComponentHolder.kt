package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData

/**
 * An expandable-list row that shows nothing.
 */
class EmptyExpandableComponentHolder(view: View) : ComponentExpandableHolder(view) {

    override fun refreshStateComponent(actualData: ComponentData) {
    }
}
