/*
 * Carries the badges widget's content: the user's badges and their categories, both typed by core
 * data classes; categories is null unless given.
 */
package com.elberex.core.view.results_widget

import com.elberex.core.data.Reward
import com.google.gson.annotations.SerializedName

/**
 * The badges widget: the user's badges and their categories.
 */
class RewardData(
    val badges: List<Reward> = emptyList(),
    val categories: List<com.elberex.core.data.Category>? = null
) : WidgetData {

    /**
     * A badge described by its JSON fields; when a field is absent, assignmentId stays null and
     * both flags stay false.
     */
    class Badge(
        val id: Int = 0,
        @SerializedName("assignment_id")
        val assignmentId: Int? = null,
        @SerializedName("category_id")
        val categoryId: Int = 0,
        val name: String? = null,
        @SerializedName("is_awarded")
        val isAwarded: Boolean = false,
        @SerializedName("is_new")
        val isNew: Boolean = false
    )

    class Category(
        val id: Int = 0,
        val name: String? = null
    )
}
