/*
 * One scroll listener instance serves every registered list, and each scroll recalculates the
 * elevation from the list that moved. The elevation depends only on whether that list can still
 * scroll up. scrollEnabled gates every update, and switching it off flattens the toolbar.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

/**
 * The app's toolbar. Besides the plain Toolbar it can follow a list: while scrolling is enabled it
 * lifts itself (elevation) as soon as the followed list is scrolled away from its top.
 */
open class ElberexToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    private var scrollEnabled: Boolean = true
    private val recyclerViews = mutableListOf<RecyclerView>()
    /**
     * 4 dp in pixels: at density 2, the lifted elevation is 8 px.
     */
    private val liftedElevation = resources.displayMetrics.density * 4

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateElevation(recyclerView)
        }
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
        if (!enabled) {
            elevation = 0f
        } else {
            // Re-enabling checks only the most recently registered list.
            recyclerViews.lastOrNull()?.let { updateElevation(it) }
        }
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // The membership check stops a list from getting the listener twice, which would run every
        // update twice.
        if (!recyclerViews.contains(recyclerView)) {
            recyclerViews.add(recyclerView)
            recyclerView.addOnScrollListener(scrollListener)
        }
        updateElevation(recyclerView)
    }

    fun removeRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerViews.remove(recyclerView)
        // Flattens the toolbar even when other registered lists are scrolled, until one of them
        // scrolls again.
        elevation = 0f
    }

    private fun updateElevation(recyclerView: RecyclerView) {
        if (!scrollEnabled) return
        // canScrollVertically(-1) is true when there is content above, meaning the list has moved
        // away from its top.
        elevation = if (recyclerView.canScrollVertically(-1)) liftedElevation else 0f
    }
}
