/*
 * Pairs one group item with a list of group items.
 */
package com.elberex.myteam.screens.team_select

data class TeamSelectGroupModel(
    val item: TeamSelectItemModel.Group,
    val groups: List<TeamSelectItemModel.Group>
)
