package com.elberex.learningprograms.data.api.response

/**
 * One row of a program's ratings and reviews: a review ([feedback]; null for the head row of the
 * summary) with the summary of all reviews and what the program allows the user. [hidden] when
 * the user complained about the review's author.
 */
class FeedbackAndMeta(
    val feedback: FeedbackItemDto?,
    meta: FeedbackListResponse.FeedbackMeta?,
    val programMeta: Program,
    val isCurrentUser: Boolean = false,
    var hidden: Boolean = false
) {
    val feedbackMeta: Meta = Meta(
        average = (meta?.averageMark ?: 0.0).toFloat(),
        count = meta?.count ?: 0,
        allocation = (1..5).map { Allocation(it, meta?.marks?.get(it.toString()) ?: 0) }
    )

    /** The summary: average mark, number of marks and how many of each mark 1..5 (allocation[0] is 1). */
    class Meta(val average: Float, val count: Int, val allocation: List<Allocation>)

    class Allocation(val mark: Int, val count: Int)

    /** What the program allows on its reviews screen. */
    interface Program {
        fun isPassedProgram(): Boolean
        fun isFeedbackAvailable(): Boolean
        fun isUserCommented(): Boolean
    }
}
