/*
 * Models a chain of groups linked through child, which both methods walk in a loop.
 */
package com.ixvator.orgstructure.data.model

data class OrgStructureGroupModel(
    val id: Int,
    val name: String,
    val child: OrgStructureGroupModel?
) {
    /**
     * Returns this group itself when child is null.
     */
    fun findLast(): OrgStructureGroupModel {
        var group = this
        while (true) {
            group.child?.let {
                group = it
            } ?: break
        }
        return group
    }

    /**
     * Lists this group, then each descendant in chain order, so the result is never empty.
     */
    fun flatten(): List<OrgStructureGroupModel> {
        var group = this
        val list = mutableListOf(group)
        while (true) {
            val unwrappedChild = group.child ?: break
            list.add(unwrappedChild)
            group = unwrappedChild
        }
        return list
    }
}
