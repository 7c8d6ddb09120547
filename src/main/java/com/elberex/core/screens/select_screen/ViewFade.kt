package com.elberex.core.screens.select_screen

import android.view.View

/**
 * Fades the view out and then removes it from the layout (GONE).
 */
fun View.fadeOut(duration: Long = FADE_DURATION) {
    if (visibility != View.VISIBLE) return
    animate().cancel()
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }.start()
}

private const val FADE_DURATION = 200L
