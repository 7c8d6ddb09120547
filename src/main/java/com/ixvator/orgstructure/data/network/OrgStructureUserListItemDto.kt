/*
 * Reduced user record without the groups, chief, login, company and type of the full profile, with
 * every field nullable.
 */
package com.ixvator.orgstructure.data.network

import com.elberex.common_api.data.network.ImageDto

class OrgStructureUserListItemDto(
        val id:         Int?,
        val image:      ImageDto?,
        val phone:      String?,
        val email:      String?,
        val lastActive: Int?,
        val firstName:  String?,
        val lastName:   String?
)
