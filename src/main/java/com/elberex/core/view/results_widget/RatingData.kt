package com.elberex.core.view.results_widget

/**
 * The rating widget: the user's place and points in a rating.
 */
class RatingData(
    val id: Int? = null,
    val name: String? = null,
    val place: Int? = null,
    val points: Int? = null,
    val avatar: String? = null
) : WidgetData {
    @JvmName("avatarUrl")
    fun getAvatar(): String? = avatar
}
