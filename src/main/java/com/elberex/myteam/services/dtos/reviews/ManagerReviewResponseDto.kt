package com.elberex.myteam.services.dtos.reviews

/**
 * Body of POST myteam/{material_type}/answer/{answer_id}/update: the review status, the comments
 * per field and the overall comment.
 */
class ManagerReviewResponseDto(
    val status: String,
    val fields: List<ReviewedFieldDto>,
    val comment: String?,
)
