/*
 * Response listing child groups beneath an optional parent group, with metadata.
 */
package com.elberex.myteam.services.dtos.filter

import com.elberex.common_api.data.network.MetaDto

class SelectChildGroupResponse(
    val parent: GroupDto?,
    val groups: List<GroupDto>?,
    val meta: MetaDto?,
) {

    /**
     * Only id is non-null, and names and counts may be absent.
     */
    class GroupDto(
        val id: Int,
        val name: String?,
        val userCount: Int?,
        val groupCount: Int?,
    )
}
