/*
 * Holds a user's full profile with an optional chief and a list of group chains.
 */
package com.ixvator.orgstructure.data.model

import com.elberex.common_api.data.model.ImageModel

data class OrgStructureUserModel(
    val id: Int,
    val name: String,
    val image: ImageModel,
    val phone: String?,
    val email: String?,
    val chief: Chief?,
    val groups: List<OrgStructureGroupModel>
) {

    /**
     * Chief is a plain class, so equals on the user model compares chief by reference.
     */
    class Chief(
        val id: Int,
        val name: String,
        val phone: String?,
        val email: String?
    )
}
