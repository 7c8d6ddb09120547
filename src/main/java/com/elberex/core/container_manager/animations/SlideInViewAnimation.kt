package com.elberex.core.container_manager.animations

import android.view.View

/**
 * Slides a view in from the right edge.
 */
class SlideInViewAnimation : ViewAnimation {
    override fun update(view: View, progress: Float) {
        view.translationX = view.width * (1f - progress)
    }
}
