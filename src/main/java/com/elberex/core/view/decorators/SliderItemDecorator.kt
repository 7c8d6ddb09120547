/*
 * Draws a page indicator over a RecyclerView: a rounded dark pill near the bottom with one dot per
 * adapter item. onDrawOver computes the geometry, draws the background and the inactive dots, then
 * derives a scroll fraction from the first visible view and passes it to drawHighlights. That
 * method cross-fades the active color between the current dot and the next one. The helpers share
 * one Paint and RectF; each helper sets the color it needs, and drawHighlights resets alpha to 255
 * at the end.
 */
package com.elberex.core.view.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.dp

internal class SliderItemDecorator(
        context: Context
) : RecyclerView.ItemDecoration() {

    private val colorActive: Int = ContextCompat.getColor(context, R_2.color.surface)

    private val colorInactive: Int = ContextCompat.getColor(context, R_2.color.whiteTransparent20)

    private val colorBackground: Int = ContextCompat.getColor(context, R_2.color.blackTransparent40)

    private val indicatorWidth: Int = dp(context, 8)

    private val indicatorPadding: Int = dp(context, 8)

    private val backgroundCornerRadius: Float = dp(context, 16f)

    private val padding: RectF = RectF(
            dp(context, 12f),
            dp(context, 8f),
            dp(context, 12f),
            dp(context, 8f)
    )

    private val margin: RectF = RectF(
            0f,
            0f,
            0f,
            dp(context, 12f)
    )

    private val paint: Paint = Paint()

    private val viewRect: RectF = RectF()

    init {
        with(paint) {
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val itemCount = parent.adapter?.itemCount ?: 0

        // An empty or single-item list draws no indicator.
        if (itemCount <= 1) {
            return
        }

        // With three items and 8dp dots and gaps, the content is 8*3 + 8*2 = 40dp. The pill is
        // then 40 + 24 = 64dp wide and 8 + 16 = 24dp tall.
        val contentWidth = indicatorWidth * itemCount + indicatorPadding * (itemCount - 1)
        val backgroundWidth = contentWidth + padding.left + padding.right
        val backgroundHeight = indicatorWidth + padding.top + padding.bottom

        // The left and right margins are zero, so this centers the pill horizontally. The bottom
        // margin lifts it 12dp above the bottom edge.
        val startX = (parent.width - backgroundWidth + margin.left + margin.right) / 2
        val startY = parent.height - backgroundHeight - margin.bottom

        drawBackground(c, startX, startY, backgroundWidth, backgroundHeight)

        // The first dot's center sits half a dot plus the left padding inside the pill.
        val cx = startX + indicatorWidth / 2f + padding.left + margin.left
        val cy = startY + backgroundHeight / 2

        drawInactiveIndicators(c, cx, cy, itemCount)

        // The layout manager must be a LinearLayoutManager, or this cast throws.
        val layoutManager = parent.layoutManager as LinearLayoutManager

        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return
        }

        val firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition) ?: return

        // This is the fraction of the first visible view scrolled past the left edge. For example,
        // a 1000px view with left at -250 gives 0.25.
        val offset = (-firstVisibleView.left).toFloat() / firstVisibleView.width

        drawHighlights(c, cx, cy, firstVisibleItemPosition, offset)
    }

    private fun drawBackground(c: Canvas, x: Float, y: Float, w: Float, h: Float) {
        paint.color = colorBackground

        viewRect.set(x, y, x + w, y + h)

        c.drawRoundRect(
                viewRect,
                backgroundCornerRadius,
                backgroundCornerRadius,
                paint
        )
    }

    private fun drawInactiveIndicators(c: Canvas, cx: Float, cy: Float, itemCount: Int) {
        paint.color = colorInactive

        val offset = indicatorWidth + indicatorPadding
        val radius = indicatorWidth / 2f

        var x = cx

        repeat(itemCount) {
            c.drawCircle(x, cy, radius, paint)
            x += offset
        }
    }

    private fun drawHighlights(c: Canvas, cx: Float, cy: Float, index: Int, offset: Float) {
        val width = indicatorWidth + indicatorPadding
        val cxHighlight = cx + width * index
        val radius = indicatorWidth / 2f

        paint.color = colorActive
        // With an offset of 0.25, the next dot is drawn at alpha 63 and the current dot at alpha
        // 191, so the highlight slides across as scrolling goes on.
        paint.alpha = (offset * 255f).toInt()

        c.drawCircle(cxHighlight + width, cy, radius, paint)

        paint.alpha = ((1f - offset) * 255f).toInt()

        c.drawCircle(cxHighlight, cy, radius, paint)

        // Leaves the shared paint fully opaque after the pass.
        paint.alpha = 255
    }
}
