/*
 * A tree node that keeps its children in insertion order and supplies the data and children that
 * TreeNode's traversal uses.
 */
package com.elberex.core.utils.tree_structure.multinode

import com.elberex.core.utils.tree_structure.TreeNode

/**
 * A tree node with any number of children.
 */
open class MultiTreeNode<T>(private val data: T?) : TreeNode<T>() {

    private val children = mutableListOf<TreeNode<T>>()

    /**
     * Returns the value given at construction as it is, including null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun data(): T = data as T

    override fun children(): List<TreeNode<T>> = children

    override fun add(child: TreeNode<T>): Boolean {
        (child as? MultiTreeNode<T>)?.parent = this
        return children.add(child)
    }
}
