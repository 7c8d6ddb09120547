/*
 * Draws one dot per item of an attached RecyclerView's adapter, with the dot of the first fully
 * visible item in the selected colour. attachToRecyclerView must be called first: it hooks a
 * scroll listener and an adapter data observer, and both run update. update reads the item count
 * and position, then asks for a new measure and a redraw. onMeasure sizes the view to the dot row,
 * and onDraw lays the dots out left to right.
 */
package com.elberex.core.scrolling_pager_indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of dots under a paged list: one dot per item, the item shown (the first fully visible
 * one) drawn in the selected colour.
 */
class ScrollingPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val dotSize = 6 * density
    private val spacing = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var dotColor: Int = Color.LTGRAY
    var selectedDotColor: Int = Color.DKGRAY

    private var recyclerView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var count = 0
    private var current = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = update()
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = update()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
    }

    /**
     * Unhooks the previous list and its adapter first, so they no longer call update, then hooks
     * the new list and the adapter it has at this moment.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView?.removeOnScrollListener(scrollListener)
        adapter?.unregisterAdapterDataObserver(dataObserver)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
        adapter = recyclerView.adapter
        adapter?.registerAdapterDataObserver(dataObserver)
        update()
    }

    private fun update() {
        val list = recyclerView ?: return
        count = list.adapter?.itemCount ?: 0
        val position = (list.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
            ?: RecyclerView.NO_POSITION
        // When no item is fully visible, as in mid-swipe, the last selected dot stays selected
        // instead of jumping.
        if (position != RecyclerView.NO_POSITION) current = position
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With density 2 a dot is 12 px and a gap is 16 px, so 3 dots need 3*12 + 2*16 = 68 px
        // before padding.
        val width = if (count == 0) 0f else count * dotSize + (count - 1) * spacing
        setMeasuredDimension(
            resolveSize((width + paddingLeft + paddingRight).toInt(), widthMeasureSpec),
            resolveSize((dotSize + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = dotSize / 2
        val cy = paddingTop + radius
        for (i in 0 until count) {
            paint.color = if (i == current) selectedDotColor else dotColor
            canvas.drawCircle(paddingLeft + radius + i * (dotSize + spacing), cy, radius, paint)
        }
    }
}
