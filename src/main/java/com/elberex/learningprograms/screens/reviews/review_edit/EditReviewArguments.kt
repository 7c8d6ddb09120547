package com.elberex.learningprograms.screens.reviews.review_edit

import com.elberex.screens.ScreenArguments

/**
 * The review editor of an entity ([entityId] of [contentType], "learning_programs" or
 * "trajectory"), opened with the chosen [rating]; the flags come from the entity's review settings.
 */
class EditReviewArguments(
    val rating: Float,
    val entityId: Int,
    val contentType: String,
    val moduleId: Int,
    val reviewCount: Int,
    val isFinishedEntity: Boolean,
    val isFeedbackAvailable: Boolean,
    val isFeedbackCommentAvailable: Boolean,
    val isAnotherUserFeedbackAvailable: Boolean,
    val isNewReview: Boolean
) : ScreenArguments
