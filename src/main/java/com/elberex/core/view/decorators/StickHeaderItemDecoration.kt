/*
 * Draws a copy of the current group's header over the top of the list and takes taps on it. Each
 * onDrawOver finds the header position for the first attached child, binds it into a cached
 * holder, measures it off-list and draws it shifted up by how far the next header has come into
 * its area. headerPosition and headerBottom, written by that pass and reset by clear(), are what
 * the touch listener reads to tell whether a touch hits the drawn header.
 */
package com.elberex.core.view.decorators

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header of the group at the top of a list drawn over the list while the group's items
 * scroll under it; the next header pushes it away. A tap on it goes to [listener]. With
 * [showShadow] the header gets an elevation shadow; [divider] is drawn under it.
 */
class StickHeaderItemDecoration(
    recyclerView: RecyclerView,
    private val listener: StickyHeaderInterface,
    private val showShadow: Boolean = true,
    private val divider: Drawable? = null
) : RecyclerView.ItemDecoration() {

    interface StickyHeaderInterface {
        /** The position of the header of the item's group, or RecyclerView.NO_POSITION. */
        fun getHeaderPositionForItem(itemPosition: Int): Int

        fun isHeader(itemPosition: Int): Boolean

        fun onClickHeader(childAdapterPosition: Int)
    }

    /**
     * Never attached to the list; made through the adapter only to be drawn, and kept while the
     * view type stays the same.
     */
    private var headerHolder: RecyclerView.ViewHolder? = null
    private var headerPosition = RecyclerView.NO_POSITION
    private var headerBottom = 0

    init {
        val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // headerBottom already includes the push-up offset, so the tap area follows the
                // header as it moves away.
                if (headerPosition != RecyclerView.NO_POSITION && e.y <= headerBottom) {
                    listener.onClickHeader(headerPosition)
                    return true
                }
                return false
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Touches below the drawn header never reach the detector; over it, the event is
            // intercepted only when the detector reports it handled.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
                headerPosition != RecyclerView.NO_POSITION && e.y <= headerBottom && detector.onTouchEvent(e)
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)
        // No child, an unplaced child, no header for it or another adapter type clears the state,
        // so a header no longer drawn stops taking taps.
        val topChild = parent.getChildAt(0) ?: return clear()
        val topPosition = parent.getChildAdapterPosition(topChild)
        if (topPosition == RecyclerView.NO_POSITION) return clear()
        val position = listener.getHeaderPositionForItem(topPosition)
        if (position == RecyclerView.NO_POSITION) return clear()
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return clear()

        val holder = headerHolder?.takeIf { it.itemViewType == adapter.getItemViewType(position) }
            ?: adapter.createViewHolder(parent, adapter.getItemViewType(position)).also { headerHolder = it }
        // Bound on every frame, so the drawn header shows the adapter's current data for that
        // position.
        adapter.bindViewHolder(holder, position)
        val header = holder.itemView
        // A view not attached to the list must be measured and laid out here before it can be
        // drawn.
        measure(parent, header)
        headerPosition = position

        // The next header pushes this one up when it reaches it.
        var offset = 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val childPosition = parent.getChildAdapterPosition(child)
            // A header already at or above the top edge, or at least a header's height below, does
            // not push.
            if (childPosition != position && childPosition != RecyclerView.NO_POSITION && listener.isHeader(childPosition) &&
                child.top > 0 && child.top < header.height
            ) {
                // Example: a header 100 px tall and the next header's top at 60 give an offset of
                // -40, so the drawn header's bottom meets the next header at 60.
                offset = child.top - header.height
                break
            }
        }
        headerBottom = header.height + offset
        canvas.save()
        canvas.translate(0f, offset.toFloat())
        if (showShadow) header.elevation = parent.resources.displayMetrics.density * 2
        header.draw(canvas)
        divider?.let {
            // Drawn in the same translated canvas, so it moves up together with the header.
            it.setBounds(0, header.height, header.width, header.height + it.intrinsicHeight.coerceAtLeast(1))
            it.draw(canvas)
        }
        canvas.restore()
    }

    private fun clear() {
        headerPosition = RecyclerView.NO_POSITION
        headerBottom = 0
    }

    private fun measure(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        // Missing layout params are treated as full width and wrap-content height, less the list's
        // padding.
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(childWidth, childHeight)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
