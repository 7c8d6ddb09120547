package com.elberex.learningprograms.data.api.response

/**
 * One user's review of a learning program: a mark and an optional comment.
 */
class FeedbackDto(
    val id: Int,
    val learningProgramId: Int,
    val userId: Int,
    val mark: Int,
    val comment: String?,
)
