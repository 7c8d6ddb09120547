package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * An item of the favorites widget.
 */
class FavoriteWidgetDto(
    @SerializedName("entity_id")
    val entityId: Int = 0,
    @SerializedName("entity_type")
    val entityType: String = "",
    val name: String? = null,
    @SerializedName("category_id")
    val categoryId: Int? = null,
    @SerializedName("module_id")
    val moduleId: Int = 0,
    @SerializedName("module_name")
    val moduleName: String? = null,
    val image: Image? = null,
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
    val endTime: Long? = null,
    @SerializedName("start_date")
    val startDate: Long? = null,
    val price: Float? = null
)
