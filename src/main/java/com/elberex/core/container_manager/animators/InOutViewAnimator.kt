package com.elberex.core.container_manager.animators

import android.animation.ValueAnimator

/**
 * Makes animators that call a block with the fraction (0..1) on every frame, for playing in
 * sequence or together.
 */
class InOutViewAnimator {
    fun animate(block: (Float) -> Unit): ValueAnimator = ValueAnimator.ofFloat(0f, 1f).onFraction(block)
}
