/*
 * Models the rows of the team picker. Each subtype derives the shared groupId from its own id:
 * Group as ParentId.Group(id), Email as ParentId.Manager(managerId).
 */
package com.elberex.myteam.screens.team_select

import com.elberex.myteam.data.models.ParentId

sealed class TeamSelectItemModel(
    val groupId: ParentId
) {

    data class Group(
        val id: Int,
        val name: String,
        val groupsCount: Int,
        val usersCount: Int,
    ) : TeamSelectItemModel(
        groupId = ParentId.Group(id)
    )

    data class Email(
        val managerId: Int,
        val usersCount: Int
    ) : TeamSelectItemModel(
        groupId = ParentId.Manager(managerId)
    )
}
