package com.elberex.core.view.pagination

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks the list for its next page when it is scrolled down close to its end, unless a page is
 * loading or the last page has been reached.
 */
class PaginationDownScrollListener(
    private val listener: PaginationListener
) : RecyclerView.OnScrollListener() {

    private var paginationMeta = PaginationMetaInfo()

    fun setPaginationMeta(paginationMeta: PaginationMetaInfo) {
        this.paginationMeta = paginationMeta
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || listener.isLoading()) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        val count = layoutManager.itemCount
        if (lastVisible >= count - THRESHOLD) {
            val limit = paginationMeta.limit.coerceAtLeast(1)
            val nextPage = count / limit + 1
            if (nextPage <= paginationMeta.maxPage) {
                listener.onRequestItem(lastVisible, nextPage)
            }
        }
    }

    companion object {
        private const val THRESHOLD = 3
    }
}
