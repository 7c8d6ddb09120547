/*
 * Draws a side-divider drawable as a frame over each visible RecyclerView child after the items
 * are drawn. Each child gets left, right and bottom edges, plus a top edge when the position
 * before it is a group. Children whose own position the group lambda marks are skipped. With no
 * lambda, every child gets three edges and none gets a top edge.
 */
package com.elberex.core.view.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2

internal class FrameItemDecorator(context: Context, private val group: ((RecyclerView, Int) -> Boolean)? = null) : RecyclerView.ItemDecoration() {
    val side: Drawable? = ContextCompat.getDrawable(context, R_2.drawable.decorator_side_divider)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        for (position in 0 until parent.childCount) {
            val child = parent.getChildAt(position)

            val top = child.top
            val bottom = child.bottom
            // The group lambda receives the layout position, not the child index from the loop.
            val tempPosition = parent.getChildLayoutPosition(child)
            val left = child.left

            if (group?.invoke(parent, tempPosition) == true) continue
            // If the drawable failed to load, no frames are drawn.
            side ?: continue
            //Left
            side.setBounds(left, top, left + side.intrinsicWidth, bottom)
            side.draw(c)

            //Right
            side.setBounds(child.right - side.intrinsicWidth, top, child.right, bottom)
            side.draw(c)

            //bot
            side.setBounds(child.left, child.bottom - side.intrinsicHeight, child.right, child.bottom)
            side.draw(c)

            // For the item at layout position 0 this passes -1 to the lambda, so the lambda must
            // handle that value.
            if (group?.invoke(parent, tempPosition - 1) == true) {
                //top
                side.setBounds(child.left, child.top, child.right, child.top + side.intrinsicHeight)
                side.draw(c)
            }
        }
    }
}
