/*
 * One org group as received from the network, with every field nullable.
 */
package com.ixvator.orgstructure.data.network

class OrgStructureGroupDto (
        val id:         Int?,
        val parentId:   Int?,
        val name:       String?,
        val hasUsers:   Int?,
        val hasChildren:Int?
)
