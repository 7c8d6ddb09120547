/*
 * Full user profile as returned by the single-user lookup, with every field nullable and two
 * nested types for group membership and a chief's contacts.
 */
package com.ixvator.orgstructure.data.network

import com.elberex.common_api.data.network.ImageDto

class OrgStructureUserDto(
        val id:         Int?,
        val image:      ImageDto?,
        val phone:      String?,
        val email:      String?,
        val lastActive: Int?,
        val firstName:  String?,
        val lastName:   String?,
        val login:      String?,
        val companyId:  Int?,
        val groups:     List<GroupDto>?,
        val userType:   Int?,
        val chief:      Chief?
) {
    /**
     * Holds at most one child, so nested groups form a chain.
     */
    class GroupDto(
            val id:     Int?,
            val name:   String?,
            val child:  GroupDto?
    )

    class Chief(
            val id:     Int?,
            val name:   String?,
            val phone:  String?,
            val email:  String?
    )
}
