package com.elberex.core.utils.tree_structure

import java.util.LinkedList

/**
 * A node of a tree holding [data]; iterating a node visits it and then its subtree, depth first.
 */
abstract class TreeNode<T> : Iterable<TreeNode<T>> {

    var parent: TreeNode<T>? = null
        internal set

    abstract fun data(): T

    abstract fun children(): List<TreeNode<T>>

    abstract fun add(child: TreeNode<T>): Boolean

    fun isRoot(): Boolean = parent == null

    fun isLeaf(): Boolean = children().isEmpty()

    /** The direct subtrees of this node (its children). */
    fun subtrees(): List<TreeNode<T>> = children()

    /** The topmost node of the tree this node is in. */
    fun root(): TreeNode<T> = parent?.root() ?: this

    /** The nodes from this node (the root of the search) down to [node]; empty when not in it. */
    fun path(node: TreeNode<T>): List<TreeNode<T>> {
        val path = LinkedList<TreeNode<T>>()
        var current: TreeNode<T>? = node
        while (current != null) {
            path.addFirst(current)
            if (current === this) return path
            current = current.parent
        }
        return LinkedList()
    }

    override fun iterator(): Iterator<TreeNode<T>> {
        val result = mutableListOf<TreeNode<T>>()
        fun visit(node: TreeNode<T>) {
            result.add(node)
            node.children().forEach { visit(it) }
        }
        visit(this)
        return result.iterator()
    }
}
