/*
 * Orders items by review rating, highest first; a missing review counts as -1, below any rating of
 * zero or more.
 */
package com.elberex.learningprograms.data.repository

class LearningItemRatingDescendingComparator<T> : java.util.Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as com.elberex.learningprograms.data.models.LearningItemModel).review?.rating ?: -1f, (a as com.elberex.learningprograms.data.models.LearningItemModel).review?.rating ?: -1f)
}
