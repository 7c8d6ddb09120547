package com.elberex.learningprograms.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/**
 * Joins the rows of a track's node list with a dashed line: the drawable is drawn down the left
 * side, under the node icons, from the middle of each row to the middle of the next one.
 */
class DashedItemDecorator(
    context: Context,
    private val drawable: Drawable?
) : RecyclerView.ItemDecoration() {

    private val left = (LINE_LEFT_DP * context.resources.displayMetrics.density).toInt()

    /** Without a drawable (its resource not found) no line is drawn. */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = drawable ?: return
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val next = parent.getChildAt(i + 1)
            val top = (child.top + child.bottom) / 2
            val bottom = (next.top + next.bottom) / 2
            if (bottom <= top) continue
            drawable.setBounds(left, top, left + width, bottom)
            drawable.draw(canvas)
        }
    }

    companion object {
        private const val LINE_LEFT_DP = 36
    }
}
