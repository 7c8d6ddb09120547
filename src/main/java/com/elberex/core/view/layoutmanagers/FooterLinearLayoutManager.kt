package com.elberex.core.view.layoutmanagers

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list whose last row (a footer) stays at the bottom of the list when the rows do
 * not fill it.
 */
class FooterLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        if (childCount == 0 || state.itemCount == 0) return
        val last = getChildAt(childCount - 1) ?: return
        if (getPosition(last) != state.itemCount - 1 || getChildAt(0)?.let { getPosition(it) } != 0) return
        val gap = height - paddingBottom - getDecoratedBottom(last)
        if (gap > 0) last.offsetTopAndBottom(gap)
    }
}
