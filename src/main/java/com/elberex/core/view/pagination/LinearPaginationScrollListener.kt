/*
 * Watches scrolling of a list that uses a LinearLayoutManager and a LinearPaginationAdapter. When
 * the first or last visible position holds a progress row, it asks listener for the next page at a
 * stored offset. Requests from both ends share one time gate. setOffsets seeds the offsets for the
 * first page, and updateOffset moves them after each load. canScrollTop and canScrollBottom read
 * these offsets. The casts in onScrolled throw if the RecyclerView has a different layout manager
 * or adapter.
 */
package com.elberex.core.view.pagination

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearPaginationScrollListener : RecyclerView.OnScrollListener() {

    var listener: OffsetPaginationListener? = null
    var limit = 0
    var total = 0

    private var offsetCurrentTop = 0 // текущий offset верха
    private var offsetCurrentBottom = 0 // текущий offset снизу
    private var offsetTop = 0 //для запроса с верха
    private var offsetBottom = 0 //для запроса с снизу
    /**
     * Shared by both directions, so a top request also holds back a bottom request for THROTTLE
     * milliseconds.
     */
    var startThrottleTime = 0L //для отсечения лишних запросов при скролле

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val adapter = recyclerView.adapter as LinearPaginationAdapter<*, *>
        val firstVisibleItemMark = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        // The top is checked only when position 0 is visible; otherwise only the bottom is
        // checked.
        if (firstVisibleItemMark == 0) {
            if (adapter.isLoading(firstVisibleItemMark)) {
                val now = System.currentTimeMillis()
                if (now - startThrottleTime > THROTTLE) {
                    startThrottleTime = now
                    println("${adapter.toString()}size adapter ${adapter.data.size}")
                    listener?.onScrollToOffset(getOffset(DirectionLoading.TOP_LOADING), DirectionLoading.TOP_LOADING)
                }
            }
        } else {
            val count = adapter.itemCount - 1
            // With no items, both positions are -1, so no request is made.
            if (lastVisibleItemPosition > 0 && lastVisibleItemPosition == count)
                if (adapter.isLoading(lastVisibleItemPosition)) {
                    val now = System.currentTimeMillis()
                    if (now - startThrottleTime > THROTTLE) {
                        startThrottleTime = now
                        println("${adapter.toString()}size adapter ${adapter.data.size}")
                        listener?.onScrollToOffset(getOffset(DirectionLoading.BOTTOM_LOADING), DirectionLoading.BOTTOM_LOADING)
                    }
                }
        }
    }

    fun canScrollTop(): Boolean {
        return offsetCurrentTop > 0
    }

    fun canScrollBottom(): Boolean {
        // Compares the next bottom request offset with total, which the caller sets.
        return offsetBottom < total
    }

    private fun getOffset(direction: DirectionLoading) = when (direction) {
        DirectionLoading.TOP_LOADING -> {
            // Clamps a negative top offset to 0. Example: offset 10 and count 20 give offsetTop
            // -10, so the request uses 0.
            if (offsetTop > 0) {
                offsetTop
            } else 0
        }

        DirectionLoading.BOTTOM_LOADING -> {
            offsetBottom
        }
    }

    /**
     * Example: TOP with offset 40 and count 20 gives offsetTop 20. BOTTOM with offset 40 and count
     * 20 gives offsetBottom 60.
     */
    fun updateOffset(offset: Int, countElements: Int, direction: DirectionLoading) {
        when (direction) {
            DirectionLoading.TOP_LOADING -> {
                offsetTop = offset - countElements
                offsetCurrentTop = offset
            }
            DirectionLoading.BOTTOM_LOADING -> {
                offsetBottom = offset + countElements
                offsetCurrentBottom = offset
            }
        }
    }

    /**
     * Example: offset 50 and count 20 give a top request at 30 and a bottom request at 70. The
     * current offsets both stay at 50.
     */
    fun setOffsets(offset: Int, countElements: Int) {
        offsetCurrentTop = offset
        offsetCurrentBottom = offset
        offsetTop = offset - countElements
        offsetBottom = offset + countElements
    }

    companion object {
        /**
         * Milliseconds, compared with differences of System.currentTimeMillis.
         */
        const val THROTTLE = 300
    }
}
