package com.elberex.core.view.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds [space] pixels above the items for which [predicate] says so (the first item of a group)
 * and [edge] pixels at the start and end of the list.
 */
class SpaceItemDecorator(
    private val space: Int,
    private val edge: Int,
    private val predicate: (position: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (predicate(position)) outRect.top = space
        if (position == 0) outRect.top += edge
        if (position == state.itemCount - 1) outRect.bottom = edge
    }
}
