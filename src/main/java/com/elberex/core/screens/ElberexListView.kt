package com.elberex.core.screens

import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.screens.android.screen.list.AndroidListView

/**
 * The list view of the app's screens: a pull-to-refresh list that pauses pull-to-refresh while a
 * horizontal row inside it is being scrolled, and whose scrolling can be switched off.
 */
abstract class ElberexListView<P, A : RecyclerView.Adapter<*>> :
    AndroidListView<P, A>(),
    HorizontalScrollListener.ScrollEventListener {

    /** The list of the screen. */
    override fun getList(): RecyclerView = recyclerView

    /** Whether the list scrolls (nested in the app bar); switched off while searching. */
    var scrolableEnable: Boolean = true
        set(value) {
            field = value
            recyclerView?.isNestedScrollingEnabled = value
        }

    /** Binds every row again. */
    open fun refreshAll() {
        adapter?.notifyDataSetChanged()
    }

    override fun onStartScrolling() {
        refreshLayout?.isEnabled = false
    }

    override fun onFinishScroll() {
        refreshLayout?.isEnabled = isSwipeEnabled
    }
}
