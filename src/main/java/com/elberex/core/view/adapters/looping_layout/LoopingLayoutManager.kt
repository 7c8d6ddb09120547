package com.elberex.core.view.adapters.looping_layout

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A linear layout manager for carousels: a scroll to a position past either end goes round to the
 * other end (position modulo the item count), so "next" after the last item is the first one.
 */
class LoopingLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private fun wrap(position: Int): Int {
        val count = itemCount
        return if (count == 0) position else ((position % count) + count) % count
    }

    override fun scrollToPosition(position: Int) {
        super.scrollToPosition(wrap(position))
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        super.smoothScrollToPosition(recyclerView, state, wrap(position))
    }
}
