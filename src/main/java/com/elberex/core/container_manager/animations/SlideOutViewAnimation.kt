package com.elberex.core.container_manager.animations

import android.view.View

/**
 * Moves a view a little to the left and dims it while the next one slides over it.
 */
class SlideOutViewAnimation : ViewAnimation {
    override fun update(view: View, progress: Float) {
        view.translationX = -view.width * 0.3f * progress
        view.alpha = 1f - 0.5f * progress
    }
}
