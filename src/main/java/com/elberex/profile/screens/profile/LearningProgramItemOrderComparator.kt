/*
 * Orders learning program items by their order value, smallest first; equal orders compare as
 * zero.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.view.results_widget.LearningProgramItem

class LearningProgramItemOrderComparator : Comparator<LearningProgramItem> {
    override fun compare(a: LearningProgramItem, b: LearningProgramItem): Int =
        compareValues(a.order, b.order)
}
