/*
 * Draws a horizontal bar split into colored segments, one per ProgressItem, placed left to right
 * in list order. initData replaces the list and invalidates the view, so onDraw redraws each item
 * at its percentage of the view width.
 */
package com.elberex.core.view.results_widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.elberex.core.color

class ViewProgress : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var progressItemsList: MutableList<ProgressItem> = mutableListOf()
    private val progressPaint = Paint()
    private val progressRect = Rect()

    /**
     * The items are copied into the view's own list, so later changes to the caller's list do not
     * change what is drawn.
     */
    fun initData(progressItemsList: List<ProgressItem>) {
        this.progressItemsList.clear()
        this.progressItemsList.addAll(progressItemsList)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (progressItemsList.size > 0) {
            val measuredWidth = width
            val measuredHeight = height
            var progressLeftPoint = 0
            progressItemsList.forEachIndexed { index, progressItem ->
                progressPaint.color = context.color(progressItem.color)
                // Each segment starts where the previous one ended, and its width is its
                // percentage of the view width, truncated to an int. For example, 25% of 300 px
                // gives 75 px.
                var progressRightPoint =
                    (progressItem.progressItemPercentage * measuredWidth / 100).toInt() + progressLeftPoint
                // The last segment is stretched or cut so it ends exactly at the right edge. This
                // absorbs pixels lost to truncation and percentages that do not add up to 100.
                if (index == progressItemsList.size - 1) if (progressRightPoint != measuredWidth)
                    progressRightPoint = measuredWidth
                progressRect.set(
                    progressLeftPoint, 0, progressRightPoint, measuredHeight
                )
                canvas.drawRect(progressRect, progressPaint)
                progressLeftPoint = progressRightPoint
            }
        }
    }
}
