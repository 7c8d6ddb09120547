package com.elberex.myteam.services.dtos.reviews

/**
 * One answered field of a task with the reviewer's comments on it.
 */
class ReviewedFieldDto(
    val id: Int,
    val type: String,
    val reviewerComments: List<ReviewerCommentDto>,
)
