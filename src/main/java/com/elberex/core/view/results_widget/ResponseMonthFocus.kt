package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/**
 * The materials of a month focus, as its details screen lists them: each with its kind, progress
 * (percent), flags, status and, for discover items, likes and views (1 = liked/viewed).
 */
class ResponseMonthFocus(
    val items: List<Item> = emptyList()
) {
    class Item(
        @SerializedName("entity_id")
        val entityId: Int = 0,
        @SerializedName("entity_type")
        val entityType: String = "",
        val name: String? = null,
        val percent: Int = 0,
        @SerializedName("is_required")
        val isRequired: Boolean = false,
        @SerializedName("is_rating")
        val isRating: Boolean = false,
        @SerializedName("is_new")
        val isNew: Boolean = false,
        val status: String? = null,
        val image: Image? = null,
        @SerializedName("image_wide")
        val imageWide: Image? = null,
        val liked: Int = 0,
        val likes: Int = 0,
        val viewed: Int = 0,
        val views: Int = 0
    )
}
