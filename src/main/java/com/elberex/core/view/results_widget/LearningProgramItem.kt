package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * A learning program or track in the learning items widget, with its state, deadline and
 * points.
 */
class LearningProgramItem(
    val id: Int = 0,
    val name: String? = null,
    @SerializedName("entity_type")
    val entityType: String? = null,
    val order: Int = 0,
    @SerializedName("image_wide")
    val imageWide: Image? = null,
    @SerializedName("is_required")
    val isRequired: Boolean = false,
    @SerializedName("is_new")
    val isNew: Boolean = false,
    @SerializedName("is_checked")
    val isChecked: Boolean = false,
    @SerializedName("is_offline_available")
    val isOfflineAvailable: Boolean = false,
    val status: String? = null,
    @SerializedName("deadline_for_passing_at")
    val deadlineForPassingAt: Long? = null,
    @SerializedName("deadline_for_passing_notice_for_time")
    val deadlineForPassingNoticeForTime: Long? = null,
    @SerializedName("end_time")
    val endTime: Long? = null,
    val points: Int = 0,
    @SerializedName("max_points")
    val maxPoints: Int = 0,
    val percent: Float = 0f,
    @SerializedName("module_id")
    val moduleId: Int = 0,
    @SerializedName("module_name")
    val moduleName: String? = null
) {
    /** Built from a stored learning item (the offline dashboard); ints stand for flags (1 = yes). */
    constructor(
        id: Int, type: String?, moduleId: Int, moduleTitle: String?, name: String?, order: Int, isNew: Int,
        icon: Image?, icon_medium: Image?, page: Int, points: Int, progress: Int, status: String?, isRequired: Int,
        inRating: Int, isChecked: Int, maxPoints: Int, deadlineTime: Int?, deadlineWarning: Int?, startTime: Int?,
        isAvailable: Boolean
    ) : this(
        id = id, name = name, entityType = type, order = order, imageWide = icon_medium ?: icon,
        isRequired = isRequired == 1, isNew = isNew == 1, isChecked = isChecked == 1, isOfflineAvailable = isAvailable,
        status = status, deadlineForPassingAt = deadlineTime?.toLong(), deadlineForPassingNoticeForTime = deadlineWarning?.toLong(),
        endTime = startTime?.toLong(), points = points, maxPoints = maxPoints, percent = progress.toFloat(), moduleId = moduleId,
        moduleName = moduleTitle
    )
}
