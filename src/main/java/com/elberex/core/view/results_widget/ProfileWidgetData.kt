package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.ApiFile

/**
 * The header of a profile: who it is ([name] is the first name), when they were last active, its
 * [item] (the rating or results line; for an employee, that line paired with the manager) and
 * whether the viewer has them among favorites (1).
 */
class ProfileWidgetData(
    val id: Int,
    val name: String,
    val lastName: String,
    val avatar: ApiFile?,
    val lastActive: Long,
    val item: Any?,
    val isFavorite: Int?
)
