/*
 * Gson-mapped response: a root group read from the root_group key, further groups and metadata.
 */
package com.elberex.myteam.services.dtos.filter

import com.elberex.common_api.data.network.MetaDto
import com.google.gson.annotations.SerializedName

class GroupsHierarchyResponse(
    @SerializedName("root_group")
    val rootGroup: HierarchyGroupDto,
    val groups: List<HierarchyGroupDto>,
    val meta: MetaDto,
)
