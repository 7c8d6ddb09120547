/*
 * Holds a nullable name and a list of rows of either item subtype.
 */
package com.elberex.myteam.screens.team_select

class TeamSelectRootGroupModel(
    val name: String?,
    val groups: List<TeamSelectItemModel>,
)
