/*
 * Stores four pixel offsets through chainable setters and applies them unchanged to every item.
 */
package com.elberex.core.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts the same space on the chosen sides of every item: SpaceItemDecoration().left(8).right(8).
 */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {

    private var left = 0
    private var top = 0
    private var right = 0
    private var bottom = 0

    fun left(px: Int) = apply { left = px }
    fun top(px: Int) = apply { top = px }
    fun right(px: Int) = apply { right = px }
    fun bottom(px: Int) = apply { bottom = px }

    /**
     * Offsets between neighbours add up: with left(8).right(8), two items side by side sit 16 px
     * apart.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
