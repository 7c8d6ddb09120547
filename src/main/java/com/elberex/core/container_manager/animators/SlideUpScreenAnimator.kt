package com.elberex.core.container_manager.animators

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View

/**
 * Slides a screen up from the bottom when it opens and down when it closes; the screen under it
 * stays still.
 */
class SlideUpScreenAnimator(private val duration: Long = 250L) : ScreenAnimator {

    private fun slide(view: View, listener: Animator.AnimatorListener, from: Float, to: Float) {
        ValueAnimator.ofFloat(0f, 1f).setDuration(duration).onFraction {
            val height = view.height.takeIf { h -> h > 0 } ?: view.resources.displayMetrics.heightPixels
            view.translationY = height * (from + (to - from) * it)
        }.withListener(listener).start()
    }

    override fun animateEnter(view: View, listener: Animator.AnimatorListener) = slide(view, listener, 1f, 0f)

    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) = slide(view, listener, 0f, 1f)
}
