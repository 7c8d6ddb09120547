package com.elberex.learningprograms.data.models

import com.elberex.common_api.data.model.ImageModel
import com.elberex.commonresources.data.StatusMaterial

/**
 * A learning item (a track or a program) as the lists and the track screen show it. The item's
 * kind is its entityType ("trajectory" or "learning_programs"), also read as contentType.
 */
data class LearningItemModel(
    val id: Int,
    val moduleId: Int,
    val name: String,
    val description: String,
    val image: ImageModel?,
    val order: Int,
    val updatedAt: Int,
    val progress: Progress,
    val status: Status,
    val tags: List<Tag>,
    val inTrajectory: Boolean,
    val feedbackAverageMark: Float,
    val feedbackCount: Int,
    val isRequired: Boolean,
    val category: Category,
    val entityType: String,
    var isFavorite: Boolean,
    val deadline: Deadline?,
    val points: Points?,
    val review: Review?,
    val offline: Offline,
    val comment: Comment?,
    val certificatesCount: Int,
    val trackOrder: String? = null,
    val trackOrderSummary: String? = null
) {
    val contentType: String
        get() = entityType

    /** Whether the item counts in the rating (the same as inTrajectory). */
    val inRating: Boolean
        get() = inTrajectory

    val comments: Comment?
        get() = comment

    /**
     * percent is a share from 0 to 1; times are in seconds.
     */
    data class Progress(
        val percent: Float,
        val startTime: Int,
        val endTime: Int,
        val statisticUpdate: Int = 0
    ) {
        val progress: Float
            get() = percent
    }

    data class Status(
        val status: StatusMaterial,
        val isNew: Boolean,
        val isCommented: Boolean
    ) {
        val isChecked: Boolean
            get() = isCommented
    }

    data class Tag(val id: Int, val name: String)

    data class Category(val id: Int, val name: String, val order: Int)

    data class Deadline(val time: Int, val warning: Int, val status: StatusMaterial)

    data class Points(val value: Int, val max: Int)

    /**
     * The average mark counts only once it is above 0 (isEnough); isAllowedCreateFeedback tells
     * that the user has already left feedback.
     */
    data class Review(
        val mark: Float,
        val count: Int,
        val isEnabled: Boolean,
        val isCommentEnabled: Boolean,
        val isAllowedViewFeedback: Boolean,
        val isAllowedCreateFeedback: Boolean
    ) {
        val rating: Float
            get() = mark

        val isEnough: Boolean
            get() = mark > 0f

        val isFeedbackAvailable: Boolean
            get() = isEnabled

        val userHasFeedback: Boolean
            get() = isAllowedCreateFeedback
    }

    data class Offline(val isDownloaded: Boolean, val isAvailableOffline: Boolean) {
        val isAvailable: Boolean
            get() = isAvailableOffline
    }

    data class Comment(
        val isEnabled: Boolean,
        val countTotal: Int,
        val countNew: Int,
        val hasUserComment: Boolean
    ) {
        val allowCommenting: Boolean
            get() = isEnabled
    }
}
