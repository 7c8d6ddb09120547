package com.elberex.myteam.screens.employees_filter.filters_repositories.repository.form

import com.elberex.core.data.FilterState
import com.elberex.core.utils.tree_structure.multinode.MultiTreeNode
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The form part of the employee filter, kept in memory for the session: a tree whose root's
 * children are the profile form questions and their children the answers, each checked or not.
 */
@Singleton
class FormFilterRepository @Inject constructor() {

    /** A question (with [id]) or an answer (with its [value]) in the filter tree. */
    class FormFilterBody(
        val id: Int?,
        val title: String?,
        val value: String?,
        var state: FilterState,
    )

    private var tree = newTree()

    private fun newTree() = MultiTreeNode(FormFilterBody(null, null, null, FilterState.UNCHECKED))

    fun fetch(): MultiTreeNode<FormFilterBody> = tree

    fun hasSelectedItems(): Boolean = tree.any { it.data().state == FilterState.CHECKED }

    fun clear() {
        tree = newTree()
    }
}
