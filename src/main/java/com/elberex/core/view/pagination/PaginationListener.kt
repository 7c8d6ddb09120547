package com.elberex.core.view.pagination

/**
 * A list that loads the next page when scrolled to its end ([PaginationDownScrollListener]).
 */
interface PaginationListener {
    /** Whether a page is being loaded now. */
    fun isLoading(): Boolean

    /** Load [page]; [index] is the position of the last row shown. */
    fun onRequestItem(index: Int, page: Int)
}
