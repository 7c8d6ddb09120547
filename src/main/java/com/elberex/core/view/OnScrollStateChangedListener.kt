package com.elberex.core.view

import androidx.recyclerview.widget.RecyclerView

/**
 * A list scroll listener that reports only changes of the scroll state (idle, dragging,
 * settling).
 */
class OnScrollStateChangedListener(
    private val onStateChanged: (RecyclerView, Int) -> Unit
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        onStateChanged(recyclerView, newState)
    }
}
