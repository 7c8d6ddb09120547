/*
 * Renders a view off-screen into a drawable and fades views in and out with ViewPropertyAnimator.
 */
package com.elberex.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

/**
 * View helpers: a layout drawn into a drawable (for menu icons), fades.
 */
object ViewUtils {

    fun convertLayoutToImage(context: Context, view: View): Drawable {
        // UNSPECIFIED in both directions lets the view take its preferred size, which is then used
        // for the layout and the bitmap.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // Bitmap.createBitmap throws for a zero width or height, so an empty view still yields a
        // 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth.coerceAtLeast(1),
            view.measuredHeight.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
        view.draw(Canvas(bitmap))
        return BitmapDrawable(context.resources, bitmap)
    }

    fun fadeIn(view: View, duration: Long = 200L) {
        // Alpha is set to 0 before the view is made visible, so it never flashes fully opaque.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).start()
    }

    fun fadeOut(view: View, duration: Long = 200L) {
        // The view becomes GONE only when the fade ends; until then it still takes up layout
        // space.
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.GONE }.start()
    }
}
