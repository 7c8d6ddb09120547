/*
 * Describes the JSON of a user's rating details as read by Gson. RatingConverter takes Data from
 * the success field. It turns badges and categories into badge rows, passes kpi to the KPI
 * converter, and makes each material group a titled list. Every constructor parameter has a
 * default value, so absent keys give empty lists, zeros or nulls.
 */
package com.elberex.rating.services.dtos

import com.elberex.common_api.data.network.ImageDto
import com.elberex.core.data.Category
import com.elberex.core.data.Reward
import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.annotations.SerializedName

/**
 * A user's details in a rating: place and points, badges with their categories, the KPI that
 * count and the materials that brought points, by group.
 */
class RatingUserResponse : BaseElberexBean<RatingUserResponse.Data, Any>() {

    /**
     * position is the user's place and becomes the header's order. Badges are matched to
     * categories by their categoryId.
     */
    class Data(
        @SerializedName("user_id")
        val userId: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("image")
        val image: ImageDto? = null,
        @SerializedName("position")
        val position: Int = 0,
        @SerializedName("points")
        val points: Int = 0,
        @SerializedName("badges")
        val badges: List<Reward> = emptyList(),
        @SerializedName("categories")
        val categories: List<Category> = emptyList(),
        @SerializedName("kpi")
        val kpi: List<RatingKpiDto> = emptyList(),
        @SerializedName("materials")
        val materials: List<MaterialGroup> = emptyList()
    )

    /**
     * id and name become the Category shown as the group's title. The converter drops a group
     * whose items list is empty.
     */
    class MaterialGroup(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("items")
        val items: List<Material> = emptyList()
    )

    /** entity_type is "tests", "interviews", "task" or "events", or a learning material's type. */
    class Material(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("entity_type")
        val entityType: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("image")
        val image: ImageDto? = null,
        @SerializedName("status")
        val status: String? = null,
        @SerializedName("complete_date")
        val completeDate: Long = 0,
        @SerializedName("points")
        val points: Int = 0,
        @SerializedName("max_points")
        val maxPoints: Int = 0,
        @SerializedName("is_active")
        val isActive: Int = 1,
        @SerializedName("deeplink")
        val deeplink: String? = null
    )
}
