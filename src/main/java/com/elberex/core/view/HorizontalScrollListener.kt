package com.elberex.core.view

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports when a horizontal list starts and stops being dragged, so that the screen can switch
 * off gestures that would conflict (pull-to-refresh, pager swipes) for the time of the scroll.
 */
class HorizontalScrollListener(
    private val listener: ScrollEventListener?
) : RecyclerView.OnScrollListener() {

    interface ScrollEventListener {
        fun onStartScrolling() {}
        fun onFinishScroll() {}
        fun onScrollStart() {}
        fun onScrollEnd() {}
        /** true while the list is dragged, false once it stops. */
        fun onScrollStateChanged(scrolling: Boolean) {}
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> listener?.apply { onStartScrolling(); onScrollStart(); onScrollStateChanged(true) }
            RecyclerView.SCROLL_STATE_IDLE -> listener?.apply { onFinishScroll(); onScrollEnd(); onScrollStateChanged(false) }
        }
    }
}
