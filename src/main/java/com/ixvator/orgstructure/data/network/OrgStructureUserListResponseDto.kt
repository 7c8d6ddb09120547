package com.ixvator.orgstructure.data.network

import com.elberex.common_api.data.network.MetaDto

/**
 * One page of the user search: the users and the paging data (meta.pagination.totalCount is the
 * number of users found).
 */
class OrgStructureUserListResponseDto(
        val items:  List<OrgStructureUserListItemDto>?,
        val meta:   MetaDto?
)
