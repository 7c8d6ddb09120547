/*
 * Orders learning item models by order value, largest first, by swapping the arguments to
 * compareValues.
 */
package com.elberex.profile.screens.profile

import com.elberex.learningprograms.data.models.LearningItemModel

class LearningProgramOrderDescendingComparator : Comparator<LearningItemModel> {

    override fun compare(a: LearningItemModel, b: LearningItemModel): Int =
        compareValues(b.order, a.order)
}
