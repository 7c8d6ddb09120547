package com.elberex.myteam.services.dtos.filter

/**
 * One group of the team's group hierarchy (POST myteam/groups), flat: [parentId] links it to its
 * parent; the flags are 1 or 0.
 */
class HierarchyGroupDto(
    val id: Int,
    val parentId: Int?,
    val name: String?,
    val hasUsers: Int?,
    val hasChildren: Int?,
)
