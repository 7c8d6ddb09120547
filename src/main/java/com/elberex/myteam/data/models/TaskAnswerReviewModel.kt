package com.elberex.myteam.data.models

/**
 * The reviewer's comment typed for one answered field of a task, as sent with the review.
 */
class TaskAnswerReviewModel(
    val id: Int,
    val type: String,
    reviewerCommentInput: String?,
) {
    val reviewerComment: String? = reviewerCommentInput
}
