/*
 * Closed set of team-select list rows: a text label, or an item or group each wrapping a
 * TeamSelectItemModel.
 */
package com.elberex.myteam.screens.team_select.data

import com.elberex.myteam.screens.team_select.TeamSelectItemModel

sealed class TeamSelectUiModel {
    data class Label(val name: String) : TeamSelectUiModel()
    data class Item(val model: TeamSelectItemModel) : TeamSelectUiModel()
    data class Group(val model: TeamSelectItemModel) : TeamSelectUiModel()
}
