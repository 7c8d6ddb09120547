package com.elberex.core.services

/**
 * Page-by-page loading of a list: each time the list is scrolled to its end the next page is
 * requested, one request at a time, until the last page has come.
 */
open class ScrollDownPagination(private val listener: OnRequestPageListener) :
    OnDownScrollListener, OnLoadPageFinishCallback {

    var currentPage: Int = 0
        private set
    private var loading = false
    private var isLastPage = false

    override fun onScrollIsDown() {
        if (loading || isLastPage) return
        loading = true
        listener.onLoadPage(currentPage + 1, this)
    }

    override fun onLoadPageFinished(isLastPage: Boolean) {
        // Only a page asked for counts: a list drawn again from its last page (a screen's flows
        // emitting anew) leaves the page where it is, so a reload asks for the page it loaded.
        if (!loading) return
        currentPage++
        this.isLastPage = isLastPage
        loading = false
    }

    override fun onLoadPageError() {
        loading = false
    }

    /** Requests the page that was loaded last again. */
    fun reloadPage() {
        if (loading || currentPage == 0) return onScrollIsDown()
        currentPage--
        isLastPage = false
        onScrollIsDown()
    }

    /** Starts over from the first page with the next scroll. */
    fun reset() {
        currentPage = 0
        loading = false
        isLastPage = false
    }
}
