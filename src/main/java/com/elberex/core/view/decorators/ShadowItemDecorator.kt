/*
 * Asks groupProvider about each attached child's position and the next one on every draw.
 * Drawables are loaded once and may be null, which skips that shadow.
 */
package com.elberex.core.view.decorators

import android.content.Context
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a shadow under the last item and over the first item of each group of a list, so that
 * groups look like separate cards. [groupProvider] tells whether a position starts a group.
 */
open class ShadowItemDecorator(
    context: Context,
    @DrawableRes downResource: Int,
    @DrawableRes upResource: Int,
    private val groupProvider: (RecyclerView, Int) -> Boolean = { _, _ -> false }
) : RecyclerView.ItemDecoration() {

    private val down = ContextCompat.getDrawable(context, downResource)
    private val up = ContextCompat.getDrawable(context, upResource)

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            // Position 0 gets no upper shadow, as nothing lies above it.
            if (groupProvider(parent, position) && position > 0) {
                up?.let {
                    // A drawable with no intrinsic height still gets a 1 px strip.
                    val h = it.intrinsicHeight.coerceAtLeast(1)
                    it.setBounds(child.left, child.top - h, child.right, child.top)
                    it.draw(canvas)
                }
            }
            // An item ends a group when its successor starts one; the bound check keeps
            // groupProvider from seeing a position past the end. Example: 6 items with groups
            // starting at 0 and 3 put a lower shadow under 2 and 5 and an upper one over 3.
            val nextStartsGroup = position + 1 < state.itemCount && groupProvider(parent, position + 1)
            if (nextStartsGroup || position == state.itemCount - 1) {
                down?.let {
                    val h = it.intrinsicHeight.coerceAtLeast(1)
                    it.setBounds(child.left, child.bottom, child.right, child.bottom + h)
                    it.draw(canvas)
                }
            }
        }
    }
}
