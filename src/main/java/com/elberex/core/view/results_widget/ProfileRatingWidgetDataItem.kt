package com.elberex.core.view.results_widget

/**
 * The rating line of a profile header: place and points (0 when the rating has none).
 */
class ProfileRatingWidgetDataItem(
    place: Int?,
    points: Int?
) : WidgetData {
    val place: Int = place ?: 0
    val points: Int = points ?: 0
}
