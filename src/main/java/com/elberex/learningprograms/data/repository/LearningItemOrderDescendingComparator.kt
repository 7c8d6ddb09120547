/*
 * Orders learning items by their order value, highest first, by comparing b against a.
 */
package com.elberex.learningprograms.data.repository

class LearningItemOrderDescendingComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as com.elberex.learningprograms.data.models.LearningItemModel).order, (a as com.elberex.learningprograms.data.models.LearningItemModel).order)
}
