package com.elberex.myteam.screens.team_select

/**
 * One group on the path from the root of the hierarchy to a chosen group.
 */
class TeamSelectRouteModel(
    val id: Int,
    title: String,
) {
    val name: String = title
}
