package com.elberex.core.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring split into coloured sectors in proportion to their values out of the maximum count;
 * what is left of the maximum stays grey. Its users set the maximum as a property (a whole count)
 * or with setMaxCount (a whole or a fractional count).
 */
class ArcSectorDiagram @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private val values = mutableListOf<SectorItem>()
    private var max = 100f
    private var progress = 1f

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.displayMetrics.density * 6
    }

    var maxCount: Int
        @JvmName("maxCountValue") get() = max.toInt()
        @JvmName("changeMaxCount") set(value) = setMaxCount(value)

    fun setMaxCount(maxCount: Float) {
        max = maxCount
        invalidate()
    }

    fun setMaxCount(maxCount: Int) = setMaxCount(maxCount.toFloat())

    /** Shows the sectors, growing them from zero when [animate]. */
    fun setValues(items: List<SectorItem>, animate: Boolean = true) {
        values.clear()
        values.addAll(items)
        if (animate) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500
                addUpdateListener {
                    progress = it.animatedValue as Float
                    invalidate()
                }
            }.start()
        } else {
            progress = 1f
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = paint.strokeWidth
        bounds.set(paddingLeft + stroke / 2, paddingTop + stroke / 2,
            width - paddingRight - stroke / 2, height - paddingBottom - stroke / 2)
        paint.color = Color.LTGRAY
        canvas.drawArc(bounds, 0f, 360f, false, paint)
        if (max <= 0) return
        var start = -90f
        for (item in values) {
            val sweep = 360f * item.value / max * progress
            if (sweep <= 0) continue
            paint.color = item.color
            canvas.drawArc(bounds, start, sweep, false, paint)
            start += sweep
        }
    }
}
