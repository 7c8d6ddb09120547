/*
 * Orders learning items by deadline time, earliest first; a missing deadline falls back to
 * Int.MAX_VALUE so it sorts late.
 */
package com.elberex.learningprograms.data.repository

class LearningItemDeadlineComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as com.elberex.learningprograms.data.models.LearningItemModel).deadline?.time ?: Int.MAX_VALUE, ((b as com.elberex.learningprograms.data.models.LearningItemModel).deadline?.time ?: Int.MAX_VALUE))
}
