package com.elberex.core

/**
 * Told when a list becomes empty or gets content again, so that the screen around it can switch
 * its empty state.
 */
interface OnEmptyStateListener {
    fun onEmptyStateChanged(isEmpty: Boolean)
}
