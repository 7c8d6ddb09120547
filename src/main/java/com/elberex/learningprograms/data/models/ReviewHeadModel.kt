package com.elberex.learningprograms.data.models

/**
 * The head of the reviews list: the average mark, the number of ratings and how many there are
 * of each mark ([allocation], marks 1 to 5 in order), and what the user may do: rate
 * ([isPassedProgram] and [isFeedbackAvailable]) or change the rating ([isUserCommented]);
 * [userHasFeedback] is "true" when the user's rating has a comment.
 */
data class ReviewHeadModel(
    val isPassedProgram: Boolean,
    val isFeedbackAvailable: Boolean,
    val isUserCommented: Boolean,
    val userHasFeedback: String,
    val averageMark: Float,
    val count: Int,
    val allocation: List<Allocation>
) : CommonReviewModel() {
    data class Allocation(val mark: Int, val count: Int)
}
