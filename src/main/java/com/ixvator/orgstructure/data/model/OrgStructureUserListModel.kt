/*
 * Pairs user list items with a count stored apart from items.size.
 */
package com.ixvator.orgstructure.data.model

data class OrgStructureUserListModel(
    val items: List<OrgStructureUserListItemModel>,
    val count: Int
)
