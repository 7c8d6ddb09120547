package com.elberex.myteam.services.dtos.reviews

/**
 * A reviewer's comment on one answered field.
 */
class ReviewerCommentDto(
    val comment: String?,
)
