package com.elberex.learningprograms.screens.longread

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the presenter which page came into view when the pager stops, so its progress is
 * measured and it becomes the last page read.
 */
class LongreadScrollListener(
    private val layoutManager: LinearLayoutManager?,
    private val view: LongreadView
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val position = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: return
        if (position == RecyclerView.NO_POSITION) return
        (recyclerView.findViewHolderForAdapterPosition(position) as? PageHolder)?.onHolderVisible()
        view.presenter.onPageShown(position)
    }
}
