/*
 * Response for choosing a root: groups arranged into named sections, plus a user count for
 * selecting by email.
 */
package com.elberex.myteam.services.dtos.filter

class SelectRootGroupResponse(
    val byGroups: List<RootGroupDto>?,
    val byEmail: RootEmailDto?
) {

    class RootEmailDto(
        val userCount: Int?
    )

    class RootGroupDto(
        val name: String?,
        val groups: List<GroupDto>?
    ) {

        class GroupDto(
            val id: Int,
            val name: String?,
            val userCount: Int?,
            val groupCount: Int?
        )
    }
}
