package com.elberex.myteam.screens.employees_filter.filters_repositories.repository.group

import com.elberex.core.data.FilterState
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The group part of the employee filter, kept in memory for the session: a tree whose root holds
 * the group types, under them the groups (built level by level as the manager opens them), each
 * checked or not.
 */
@Singleton
class GroupFilterRepository @Inject constructor() {

    /** A group (or the "users of the group" entry) in the filter tree. */
    class GroupFilterBody(
        val id: Int?,
        val itemId: Int?,
        val parentId: Int?,
        val title: String?,
        val isGroup: Boolean,
        val hasChildren: Boolean,
        val hasUsers: Boolean?,
        val isParentInList: Boolean,
        filterState: FilterState,
    ) {
        var state: FilterState = filterState
    }

    private var tree = newTree()

    private fun newTree() = MultiTreeNode(
        GroupFilterBody(null, null, null, null, false, true, null, false, FilterState.UNCHECKED)
    )

    fun fetch(): MultiTreeNode<GroupFilterBody> = tree

    fun hasSelectedItems(): Boolean = tree.any { it.data().state == FilterState.CHECKED }

    fun clear() {
        tree = newTree()
    }
}
