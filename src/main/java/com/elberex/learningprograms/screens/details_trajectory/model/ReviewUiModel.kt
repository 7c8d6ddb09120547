package com.elberex.learningprograms.screens.details_trajectory.model

/** What the quick review dialog of a finished track needs. */
class ReviewUiModel(
    val id: Int,
    val contentType: String,
    val reviewCount: Int,
    val isFinished: Boolean,
    val isFeedbackAvailable: Boolean,
    val isFeedbackCommentAvailable: Boolean,
    val isAnotherFeedbackAvailable: Boolean,
    val isNewReview: Boolean
)
