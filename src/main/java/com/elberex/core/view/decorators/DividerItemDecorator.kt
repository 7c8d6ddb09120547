/*
 * Sets the gap as a start offset of every item but the first, on the axis of a linear layout
 * manager.
 */
package com.elberex.core.view.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [offset] pixels between neighbouring items.
 */
class DividerItemDecorator(
    private val offset: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Excludes position 0 and unplaced views, whose position is NO_POSITION; any other layout
        // manager gets the gap on top.
        if (parent.getChildAdapterPosition(view) > 0) {
            val horizontal = (parent.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL
            if (horizontal) outRect.left = offset else outRect.top = offset
        }
    }
}
