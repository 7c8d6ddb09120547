/*
 * Draws white dots over the normal seek bar. Markers are kept as progress values on the bar's own
 * scale and mapped to x positions on every draw, so they follow changes of size and max.
 */
package com.elberex.core.screens.videoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The player's progress bar. Besides the progress it draws markers at given progress values
 * (the points of the video's interactions).
 */
class VideoSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private val markers = mutableListOf<Int>()
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * A 3 dp radius in pixels, e.g. a density of 2 gives 6 px.
     */
    private val markerRadius = resources.displayMetrics.density * 3

    /**
     * Duplicates are kept. Invalidating redraws the bar with the new marker at once.
     */
    fun addMarker(progress: Int) {
        markers.add(progress)
        invalidate()
    }

    fun clearMarkers() {
        markers.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A max of zero or less would mean dividing by it, so no markers are drawn.
        if (max <= 0) return
        val start = paddingLeft.toFloat()
        val length = (width - paddingLeft - paddingRight).toFloat()
        val centerY = height / 2f
        // x = left padding + track length × progress / max. With padding 10 on each side, width
        // 220, max 100 and progress 25, x = 10 + 200 × 25 / 100 = 60. The length is a float, so
        // the result is not truncated by integer division.
        markers.forEach { progress ->
            canvas.drawCircle(start + length * progress / max, centerY, markerRadius, markerPaint)
        }
    }
}
