/*
 * Tracks which page of a snapping list is the current one. Both scroll callbacks call update only
 * when the list is idle, so pages passed during a drag or fling are never reported. update calls
 * the listener from setPageChangeListener only when the settled page differs from the last one it
 * recorded.
 */
package com.elberex.certification.widgets.pager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.certification.widgets.OnPageChangeListener

/**
 * Follows the page the snapping pager settles on and reports each change.
 */
class PageScrollListener : RecyclerView.OnScrollListener() {

    /**
     * Starts at 0, so settling on the first page at start-up is not reported as a change.
     */
    var position: Int = 0
        private set

    private var pageChangeListener: OnPageChangeListener? = null

    fun setPageChangeListener(listener: OnPageChangeListener) {
        pageChangeListener = listener
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) update(recyclerView)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Covers position changes that happen while already idle, such as jumps or relayouts that
        // bring no state change.
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) update(recyclerView)
    }

    private fun update(recyclerView: RecyclerView) {
        val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // A fully visible item is preferred. If none is fully visible, for example when halves of
        // two pages show, the first partly visible item is used instead.
        var page = manager.findFirstCompletelyVisibleItemPosition()
        if (page == RecyclerView.NO_POSITION) page = manager.findFirstVisibleItemPosition()
        // An empty list yields NO_POSITION and nothing is reported.
        if (page == RecyclerView.NO_POSITION || page == position) return
        position = page
        pageChangeListener?.onPageChanged(page)
    }
}
