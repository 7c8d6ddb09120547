/*
 * Drives two view animations from one 0..1 value animator per transition. Forward moves run an
 * animation from 0 to 1, and back moves run the opposite one from 1 to 0, so a pop undoes the
 * earlier push.
 */
package com.elberex.core.container_manager.animators

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import com.elberex.core.container_manager.animations.ViewAnimation

/**
 * Plays [animationIn] on the screen that comes to the front and [animationOut] on the one that
 * goes behind; back plays them in reverse.
 */
class InOutScreenAnimator(
    private val animationIn: ViewAnimation,
    private val animationOut: ViewAnimation,
    private val duration: Long = 250L
) : ScreenAnimator {

    /**
     * Each call starts a new animator of the configured duration, and update gets every frame's
     * fraction.
     */
    private fun run(view: View, listener: Animator.AnimatorListener, update: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).setDuration(duration).onFraction(update).withListener(listener).start()
    }

    override fun animateEnter(view: View, listener: Animator.AnimatorListener) =
        run(view, listener) { animationIn.update(view, it) }

    override fun animateOut(view: View, listener: Animator.AnimatorListener) =
        run(view, listener) { animationOut.update(view, it) }

    /**
     * Pop enter replays the out animation backwards, so fraction 0.25 gives it progress 0.75.
     */
    override fun animatePopEnter(view: View, listener: Animator.AnimatorListener) =
        run(view, listener) { animationOut.update(view, 1f - it) }

    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) =
        run(view, listener) { animationIn.update(view, 1f - it) }
}
