package com.elberex.core.container_manager.animations

import android.view.View

/**
 * Puts a view in the state of an animation at [progress] (0 = start, 1 = end).
 */
interface ViewAnimation {
    fun update(view: View, progress: Float)
}
