/*
 * Draws dividers in onDraw, under the item views, at the bottom edge of each attached child.
 * Subclasses move only the start of the line by overriding startPadding. The constructor lambda
 * can remove the line below any adapter position.
 */
package com.elberex.core.view.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a thin line under every item of a list, except under the items [skip] names and the
 * last one.
 */
open class StubLineDecorator(
    context: Context,
    private val skip: (RecyclerView, Int) -> Boolean = { _, _ -> false }
) : RecyclerView.ItemDecoration() {

    protected open val startPadding: Int = 0
    // The stroke width equals the display density, so the line is one dp thick on any screen.
    private val paint = Paint().apply { color = 0x1F000000; strokeWidth = context.resources.displayMetrics.density }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Children that are being removed report NO_POSITION. The last item is found from
            // state.itemCount, not from childCount.
            if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1 || skip(parent, position)) continue
            // Adding translationY keeps the line under a child while it animates.
            val y = child.bottom + child.translationY
            canvas.drawLine(child.left.toFloat() + startPadding, y, child.right.toFloat(), y, paint)
        }
    }
}
