/*
 * Puts component data containing IsNewComponent first: the arguments are swapped, so true, which
 * compares above false, sorts earlier.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewComponent

class LocalWidgetNewFirstComparator : Comparator<ComponentData> {

    override fun compare(a: ComponentData, b: ComponentData): Int =
        compareValues(
            b.contains(IsNewComponent),
            a.contains(IsNewComponent)
        )
}
