package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.ApiFile

/**
 * The header of a profile: who it is, when they were last active, their rating or results line
 * and whether the viewer has them among favorites (1).
 */
class ProfileWidgetData(
    val id: Int,
    val firstName: String,
    val lastName: String,
    val avatar: ApiFile?,
    val lastActive: Long,
    val widgetData: WidgetData?,
    val isFavorite: Int?
)
