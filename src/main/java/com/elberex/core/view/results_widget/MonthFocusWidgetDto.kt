package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * An item of the month focus widget: the material the company puts forward this month, with an
 * info material's category and a discover item's likes and views (1 = liked/viewed).
 */
class MonthFocusWidgetDto(
    @SerializedName("entity_id")
    val entityId: Int = 0,
    @SerializedName("entity_type")
    val entityType: String = "",
    val name: String? = null,
    val image: Image? = null,
    @SerializedName("is_new")
    val isNew: Int? = null,
    val status: String? = null,
    @SerializedName("module_id")
    val moduleId: Int? = null,
    @SerializedName("category_id")
    val categoryId: Int? = null,
    val liked: Int = 0,
    val likes: Int = 0,
    val viewed: Int = 0,
    val views: Int = 0
)
