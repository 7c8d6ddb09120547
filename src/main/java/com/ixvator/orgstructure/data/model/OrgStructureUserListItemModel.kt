/*
 * Holds one user's list-row data, where phone and email may be absent.
 */
package com.ixvator.orgstructure.data.model

import com.elberex.common_api.data.model.ImageModel

data class OrgStructureUserListItemModel(
    val id: Int,
    val name: String,
    val image: ImageModel,
    val phone: String?,
    val email: String?
)
