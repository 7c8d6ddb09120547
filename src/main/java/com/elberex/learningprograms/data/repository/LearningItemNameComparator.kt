/*
 * Orders items by name regardless of case, lowering both with Locale.ROOT so the order does not
 * depend on the device locale.
 */
package com.elberex.learningprograms.data.repository

class LearningItemNameComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as com.elberex.learningprograms.data.models.LearningItemModel).name.toLowerCase(java.util.Locale.ROOT), ((b as com.elberex.learningprograms.data.models.LearningItemModel).name.toLowerCase(java.util.Locale.ROOT)))
}
