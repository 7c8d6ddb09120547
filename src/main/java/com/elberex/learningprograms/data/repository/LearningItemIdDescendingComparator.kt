/*
 * Orders learning items by id, largest first, by passing b before a to compareValues.
 */
package com.elberex.learningprograms.data.repository

class LearningItemIdDescendingComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as com.elberex.learningprograms.data.models.LearningItemModel).id, (a as com.elberex.learningprograms.data.models.LearningItemModel).id)
}
