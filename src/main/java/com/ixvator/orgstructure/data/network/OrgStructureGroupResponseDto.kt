/*
 * Paged group response holding a root group, a group list and MetaDto, each nullable.
 */
package com.ixvator.orgstructure.data.network

import com.elberex.common_api.data.network.MetaDto

class OrgStructureGroupResponseDto(
        val rootGroup: OrgStructureGroupDto?,
        val groups:    List<OrgStructureGroupDto>?,
        val meta:      MetaDto?
)
