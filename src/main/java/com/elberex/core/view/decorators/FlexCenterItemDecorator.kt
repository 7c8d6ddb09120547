package com.elberex.core.view.decorators

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Centres a grid of fixed-width cards ([itemWidth], spacing included) in a flexbox list: the
 * space left over in a row is shared out as side margins of the cards [predicate] accepts;
 * [rightSpacing] is kept at the right of each card.
 */
class FlexCenterItemDecorator(
    private val itemWidth: Int,
    private val rightSpacing: Int,
    private val predicate: (Int) -> Boolean = { true }
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || !predicate(position) || itemWidth <= 0) return
        val available = parent.width - parent.paddingLeft - parent.paddingRight
        val columns = (available / itemWidth).coerceAtLeast(1)
        val free = available - columns * itemWidth
        outRect.left = free / (columns * 2)
        outRect.right = free / (columns * 2) + rightSpacing
    }
}
