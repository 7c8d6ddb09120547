/*
 * A component of sector items and their total, which percents and max expose again.
 */
package com.elberex.core.data

import com.elberex.core.view.SectorItemWithoutContext

class ArcSectorComponent(val items: Array<SectorItemWithoutContext>, val total: Int) : Component {
    val percents: List<SectorItemWithoutContext> get() = items.toList()
    val max: Float get() = total.toFloat()
}
