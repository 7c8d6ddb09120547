package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * An item with a deadline, of the deadline content widget.
 */
class EntitiesWithPassingDateDto(
    @SerializedName("entity_id")
    val entityId: Int? = null,
    @SerializedName("entity_type")
    val entityType: String? = null,
    val name: String? = null,
    @SerializedName("module_id")
    val moduleId: Int? = null,
    @SerializedName("module_name")
    val moduleName: String? = null,
    @SerializedName("image_wide")
    val imageWide: Image? = null,
    @SerializedName("is_required")
    val isRequired: Int? = null,
    @SerializedName("is_new")
    val isNew: Int? = null,
    @SerializedName("is_checked")
    val isChecked: Int? = null,
    @SerializedName("progress_status")
    val progressStatus: String? = null,
    @SerializedName("deadline_for_passing_at")
    val deadlineForPassingAt: Long? = null,
    @SerializedName("deadline_for_passing_notice_for_time")
    val deadlineForPassingNoticeForTime: Long? = null,
    @SerializedName("end_time")
    val endTime: Long? = null
)
