package com.elberex.core.screens

/**
 * Told how many new items a tab of a pager holds, to show its "new" mark.
 */
interface IsNewListener {
    fun isNewChanged(position: Int, isNewCount: Int)
}
