package com.elberex.core.view.results_widget

/**
 * The rating widget: the user's place and points in a rating (0 when the rating has none yet).
 */
class RatingData(
    val id: Int? = null,
    val name: String? = null,
    val place: Int = 0,
    val points: Int = 0,
    val avatar: String = ""
) : WidgetData {
    @JvmName("avatarUrl")
    fun getAvatar(): String = avatar
}
