package com.elberex.core.data.components

/**
 * Told when a group header is tapped, with the group's current expanded state.
 */
interface ExpandClickListener {
    fun onExpandClick(expanded: Boolean, position: Int)
}
