/*
 * Builds rows greedily in onLayoutChildren: each item is fetched, measured and attached, joins the
 * current row while it fits, and the finished row is shifted for alignment and placed.
 * scrollOffset is subtracted from the first row's top, so a relayout keeps the scroll position.
 * contentHeight, recomputed at the end of each layout, bounds scrollVerticallyBy. Scrolling only
 * shifts the attached views, and views are scrapped and fetched again only by a full layout.
 */
package com.elberex.core.view.flowlayoutmanager

import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.Alignment

/**
 * Lays items out like words in a paragraph: left to right, starting a new row when the next item
 * does not fit, each row aligned as [setAlignment] says. All items are laid out at once and the
 * list scrolls vertically.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    var alignment: Alignment = Alignment.LEFT
        /**
         * Without the JVM name, the generated setter and the fluent setAlignment below would share
         * a JVM name and parameter type.
         */
        @JvmName("changeAlignment")
        set(value) {
            field = value
            // Changing alignment only moves rows, but placing them again needs a full layout.
            requestLayout()
        }
    /**
     * Pixels scrolled down from the top of the content, kept between 0 and the maximum taken from
     * the last layout.
     */
    private var scrollOffset = 0
    private var contentHeight = 0

    fun setAlignment(alignment: Alignment): FlowLayoutManager {
        this.alignment = alignment
        return this
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every view is scrapped and then taken again from the recycler, so each layout starts
        // from an empty parent.
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) {
            // With no items the height is reset, so scrolling consumes nothing.
            contentHeight = 0
            return
        }
        val availableWidth = width - paddingLeft - paddingRight
        var top = paddingTop - scrollOffset
        var index = 0
        while (index < itemCount) {
            val row = mutableListOf<android.view.View>()
            var rowWidth = 0
            var rowHeight = 0
            while (index < itemCount) {
                val view = recycler.getViewForPosition(index)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val params = view.layoutParams as RecyclerView.LayoutParams
                val w = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
                val h = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
                // A view that overflows starts the next row, so it is handed back and fetched
                // again by the outer loop. The isNotEmpty check gives an item wider than
                // availableWidth a row of its own instead of looping forever.
                if (row.isNotEmpty() && rowWidth + w > availableWidth) {
                    removeAndRecycleView(view, recycler)
                    break
                }
                row.add(view)
                rowWidth += w
                rowHeight = maxOf(rowHeight, h)
                index++
            }
            var left = paddingLeft + when (alignment) {
                Alignment.LEFT -> 0
                // Example: availableWidth 300 and rowWidth 200 give an offset of 50. A row wider
                // than the space is clamped to 0, so it starts at the left padding.
                Alignment.CENTER -> (availableWidth - rowWidth).coerceAtLeast(0) / 2
                Alignment.RIGHT -> (availableWidth - rowWidth).coerceAtLeast(0)
            }
            row.forEach { view ->
                val params = view.layoutParams as RecyclerView.LayoutParams
                val w = getDecoratedMeasuredWidth(view)
                val h = getDecoratedMeasuredHeight(view)
                layoutDecorated(view, left + params.leftMargin, top + params.topMargin, left + params.leftMargin + w, top + params.topMargin + h)
                left += w + params.leftMargin + params.rightMargin
            }
            top += rowHeight
        }
        // Adding scrollOffset back gives the plain sum of row heights, independent of the scroll;
        // for example, three rows of 40 give 120.
        contentHeight = top + scrollOffset - paddingTop
    }

    override fun canScrollVertically(): Boolean = true

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val visibleHeight = height - paddingTop - paddingBottom
        val maxOffset = (contentHeight - visibleHeight).coerceAtLeast(0)
        // Example: contentHeight 500, visible height 300, offset 150 and dy 100 give target 200,
        // so 50 is consumed and the rest of dy is not.
        val target = (scrollOffset + dy).coerceIn(0, maxOffset)
        val consumed = target - scrollOffset
        if (consumed != 0) {
            scrollOffset = target
            // Children move opposite to the scroll direction.
            offsetChildrenVertical(-consumed)
        }
        return consumed
    }
}
