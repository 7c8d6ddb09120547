/*
 * Orders component data by the order in its OrderComponent entry, smallest first.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.OrderComponent

class LocalWidgetOrderComparator : Comparator<ComponentData> {
    override fun compare(a: ComponentData, b: ComponentData): Int =
        compareValues(
            (a.data[OrderComponent::class.java] as? OrderComponent)?.order,
            (b.data[OrderComponent::class.java] as? OrderComponent)?.order
        )
}
