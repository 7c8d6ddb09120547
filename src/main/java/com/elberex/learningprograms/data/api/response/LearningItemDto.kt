package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.ImageDto

/**
 * One learning item (track or program) as the server sends it; flags arrive as 0/1.
 */
class LearningItemDto(
    val id: String?,
    val entityType: String?,
    val entityId: Int?,
    val name: String?,
    val description: String?,
    val updatedAt: Int?,
    val order: Int?,
    val isRequired: Int?,
    val imageWide: ImageDto?,
    val categoryId: Int?,
    val tags: List<Int>?,
    val isFeedbackAvailable: Int?,
    val isFeedbackCommentAvailable: Int?,
    val isAnotherUserFeedbackAvailable: Int?,
    val deadlineForPassingAt: Int?,
    val deadlineForPassingNoticeForTime: Int?,
    val feedbackCount: Int?,
    val feedbackAverageMark: Float?,
    val isFavorite: Int?,
    val moduleId: Int?,
    val moduleName: String?,
    val allowCommenting: Int?,
    val countComments: Int?,
    val countNewComments: Int?,
    val isCommented: Int?,
    val allowSkipMaterial: Int?,
    val maxPoints: Int?,
    val isDirectAvailable: Int?,
    val inRating: Int?,
    val trackOrder: String?,
    val trackOrderVisibility: String?,
)
