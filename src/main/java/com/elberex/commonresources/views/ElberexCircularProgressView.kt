/*
 * Draws a circular progress indicator: a full ring in the track paint and, over it, an arc in the
 * progress paint that starts at the top and sweeps clockwise in proportion to progress. The two
 * paints always share one stroke width, which is 4 dp at construction. The constructor reads none
 * of the custom attributes itself. They take effect when applyAttrs is called, which stores
 * progress, colours and width and then invalidates so that onDraw repaints with them.
 */
package com.elberex.commonresources.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.elberex.commonresources.R_2

/**
 * A ring with an arc over it for the progress in percent; colours, width and progress come from
 * the attributes of the view that holds it.
 */
class ElberexCircularProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = Color.BLUE
    }
    private val arcBounds = RectF()
    private var progress = 0

    init {
        // Converts 4 dp to pixels, so on a display density of 3.0 the stroke is 12 px.
        val width = 4 * resources.displayMetrics.density
        trackPaint.strokeWidth = width
        progressPaint.strokeWidth = width
    }

    fun applyAttrs(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        context.obtainStyledAttributes(attrs, R_2.styleable.ElberexCircularProgressView, defStyleAttr, defStyleRes).run {
            try {
                // The current value is the default when the attribute is absent. Clamping means
                // 150 draws a full circle and -5 draws no arc.
                progress = getInt(R_2.styleable.ElberexCircularProgressView_cpv_progress, progress).coerceIn(0, 100)
                progressPaint.color = getColor(R_2.styleable.ElberexCircularProgressView_cpv_progress_color, progressPaint.color)
                trackPaint.color = getColor(R_2.styleable.ElberexCircularProgressView_cpv_track_color, trackPaint.color)
                // One width goes to both paints, so the inset that onDraw takes from the progress
                // paint also fits the ring.
                val width = getDimension(R_2.styleable.ElberexCircularProgressView_cpv_stroke_width, progressPaint.strokeWidth)
                trackPaint.strokeWidth = width
                progressPaint.strokeWidth = width
            } finally {
                // In finally, so the typed array is recycled even if a read throws.
                recycle()
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centred on its path, so the bounds move in by half of it. With a 12 px
        // stroke the oval sits 6 px inside each padded edge and is not clipped.
        val inset = progressPaint.strokeWidth / 2
        arcBounds.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        canvas.drawOval(arcBounds, trackPaint)
        // -90 degrees is the top of the circle, and the sweep is 3.6 degrees per percent in float
        // math: progress 25 gives 90 degrees, a quarter arc clockwise.
        canvas.drawArc(arcBounds, -90f, 360f * progress / 100, false, progressPaint)
    }
}
