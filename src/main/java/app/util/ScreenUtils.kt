/*
 * Reads the device's screen-size class and density from resources, and raises a view above its
 * siblings in drawing order.
 */
package app.util

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View

// Tablets are expected in landscape, phones in portrait.
fun checkOrientation(context: Context, currentOrientation: Int): Boolean = if (isTablet(context)) {
    (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) || (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
} else {
    (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) || (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
}

/**
 * density is pixels per dp, so a value of 2.0 makes a 10dp size 20px.
 */
fun getScale(context: Context): Float = context.resources.displayMetrics.density
fun isTablet(context: Context): Boolean {
    // Masking keeps only the size bits of screenLayout, so both large and extra-large layouts
    // count as tablets.
    val large = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
    val xLarge = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
    return large || xLarge
}

fun bubbleToFront(view: View) {
    view.elevation = 57f
    view.bringToFront()
}
