package com.elberex.core.container_manager.animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * How a screen's view comes in and goes out, forward (enter/out) and back (pop enter/pop out).
 * By default the change is immediate: the listener still gets the start and end.
 */
interface ScreenAnimator {

    fun animateEnter(view: View, listener: Animator.AnimatorListener) = immediate(view, listener)

    fun animateOut(view: View, listener: Animator.AnimatorListener) = immediate(view, listener)

    fun animatePopEnter(view: View, listener: Animator.AnimatorListener) = immediate(view, listener)

    fun animatePopOut(view: View, listener: Animator.AnimatorListener) = immediate(view, listener)

    private fun immediate(view: View, listener: Animator.AnimatorListener) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 0
            addListener(listener)
        }.start()
    }
}

/** Runs [block] with the fraction of [animator] on every frame. */
internal fun ValueAnimator.onFraction(block: (Float) -> Unit): ValueAnimator = apply {
    addUpdateListener { block(it.animatedFraction) }
}

internal fun Animator.withListener(listener: Animator.AnimatorListener): Animator = apply { addListener(listener) }

internal val noListener = object : AnimatorListenerAdapter() {}
