package com.elberex.core.services

/**
 * Loading of a list by offset: each time it is scrolled to its end, the items after those
 * loaded so far are requested, until none are left.
 */
class ScrollOffsetPagination(private val listener: OnRequestOffsetListener) : OnDownScrollListener {

    private var offset = 0
    private var loading = false
    private var isEnd = false

    /** Adds the number of items a request brought. */
    fun addLoaded(count: Int) {
        offset += count
    }

    override fun onScrollIsDown() {
        if (loading || isEnd) return
        loading = true
        listener.onLoadOffset(offset, object : OnLoadPageFinishCallback {
            override fun onLoadPageFinished(isLastPage: Boolean) {
                isEnd = isLastPage
                loading = false
            }

            override fun onLoadPageError() {
                loading = false
            }
        })
    }

    fun reset() {
        offset = 0
        loading = false
        isEnd = false
    }
}
