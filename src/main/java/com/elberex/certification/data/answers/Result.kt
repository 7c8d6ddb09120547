package com.elberex.certification.data.answers

/**
 * The checked result of a question, shown in the answers review.
 */
class Result(
    val id: Int,
    val isCorrect: Boolean,
    val status: String? = null,
    val score: Int? = null,
    val recommendation: String? = null,
    val comment: String? = null,
) : Item {
    fun hasRecommendation(): Boolean = !recommendation.isNullOrEmpty()

    fun hasComment(): Boolean = !comment.isNullOrEmpty()
}
