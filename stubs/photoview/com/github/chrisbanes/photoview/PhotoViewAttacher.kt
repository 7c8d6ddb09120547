// Stand-in for com.github.chrisbanes:PhotoView (JitPack only, not served by a registry here):
// only the members the app calls. It gives an ImageView pinch-to-zoom and drag through its matrix.
package com.github.chrisbanes.photoview

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView

/**
 * Unlike the library's attacher, this stub has no double-tap zoom, fling or rotation, and a drag
 * is not held inside the image's edges. It only pinch-zooms between 1 and 3 about the pinch focus,
 * and drags once zoomed in.
 */
class PhotoViewAttacher(private val imageView: ImageView) : View.OnTouchListener {

    private val matrix = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(imageView.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (scale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            val factor = target / scale
            scale = target
            matrix.postScale(factor, factor, detector.focusX, detector.focusY)
            apply()
            return true
        }
    })

    init {
        imageView.setOnTouchListener(this)
        imageView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> reset() }
    }

    /** Fits the drawable into the view, centred, and forgets any zoom. */
    fun reset() {
        val drawable = imageView.drawable ?: return
        val viewW = imageView.width.toFloat()
        val viewH = imageView.height.toFloat()
        if (viewW <= 0 || viewH <= 0 || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) return
        imageView.scaleType = ImageView.ScaleType.MATRIX
        matrix.setRectToRect(
            RectF(0f, 0f, drawable.intrinsicWidth.toFloat(), drawable.intrinsicHeight.toFloat()),
            RectF(0f, 0f, viewW, viewH),
            Matrix.ScaleToFit.CENTER
        )
        scale = 1f
        imageView.imageMatrix = matrix
    }

    fun update() = reset()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (imageView.scaleType != ImageView.ScaleType.MATRIX) reset()
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && scale > 1f) {
                matrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                apply()
            }
            MotionEvent.ACTION_UP -> v.performClick()
        }
        return true
    }

    private fun apply() {
        imageView.imageMatrix = matrix
    }

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 3f
    }
}
