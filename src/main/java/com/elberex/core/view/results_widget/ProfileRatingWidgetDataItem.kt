package com.elberex.core.view.results_widget

/**
 * The rating line of a profile header: place and points.
 */
class ProfileRatingWidgetDataItem(
    val place: Int?,
    val points: Int?
) : WidgetData
