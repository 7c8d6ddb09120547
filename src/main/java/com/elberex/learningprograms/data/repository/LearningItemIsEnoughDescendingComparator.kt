/*
 * Orders items by review isEnough, true first; compareValues ranks null lowest, so after the swap
 * items without a review come last.
 */
package com.elberex.learningprograms.data.repository

class LearningItemIsEnoughDescendingComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as com.elberex.learningprograms.data.models.LearningItemModel).review?.isEnough, (a as com.elberex.learningprograms.data.models.LearningItemModel).review?.isEnough)
}
