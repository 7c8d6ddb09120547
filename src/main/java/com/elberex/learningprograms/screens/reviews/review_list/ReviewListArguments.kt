package com.elberex.learningprograms.screens.reviews.review_list

import com.elberex.screens.ScreenArguments

/**
 * The reviews of an entity ([itemId] of [contentType]); the flags are passed on to the review
 * editor opened from the list.
 */
class ReviewListArguments(
    val itemId: Int,
    val moduleId: Int,
    val contentType: String,
    val reviewCount: Int,
    val isFinishedEntity: Boolean,
    val isFeedbackAvailable: Boolean,
    val isFeedbackCommentAvailable: Boolean,
    val isAnotherUserFeedbackAvailable: Boolean,
    val isNewReview: Boolean
) : ScreenArguments
