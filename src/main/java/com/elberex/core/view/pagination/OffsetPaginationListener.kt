package com.elberex.core.view.pagination

/**
 * Asked to load the rows starting at [offset] when the list reaches its loading row at one end.
 */
interface OffsetPaginationListener {
    fun onScrollToOffset(offset: Int, direction: DirectionLoading)
}
