package com.elberex.learningprograms.data.models

import com.elberex.commonresources.data.api.Image

/**
 * One user's review of a track or program ([entityId]): mark 1..5, comment, times in seconds.
 * A review the user complained about is hidden in place ([hided]).
 */
data class ReviewModel(
    val id: Int,
    val entityId: Int,
    val userId: Int,
    val isLatest: Boolean,
    val userName: String?,
    val mark: Int,
    val status: String?,
    val comment: String?,
    val image: Image?,
    val createdAt: Long,
    val updatedAt: Long,
    val isFeedbackAvailable: Boolean,
    val isAnotherUserFeedbackAvailable: Boolean,
    val isCurrentUser: Boolean = false
) : CommonReviewModel() {
    var hided: Boolean = false

    val isHided: Boolean
        get() = hided
}
