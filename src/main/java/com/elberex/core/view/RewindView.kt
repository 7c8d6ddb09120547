/*
 * Runs a one-pass fade across three icons inflated from rewind_view. Three ValueAnimators each
 * take one icon's alpha from 1 to 0.6, and each animator's end listener starts the next, so a
 * single start() walks the icons in order. When the third step ends, the icons are left at 0.3,
 * 0.6 and 1, the same pattern setDefaultState() sets. cycleDuration is split across the steps,
 * isForward flips the row, and icon swaps the drawable on all three icons.
 */
package com.elberex.core.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elberex.core.R

class RewindView(
    context: Context,
    attributeSet: AttributeSet?
) : ConstraintLayout(context, attributeSet) {


    /**
     * Resolved lazily, so the lookup happens only after init has inflated the layout into this
     * view.
     */
    private val triangleContainer: LinearLayout by lazy { findViewById(R.id.triangle_container) }
    private val icon1: ImageView by lazy { findViewById(R.id.icon_1) }
    private val icon2: ImageView by lazy { findViewById(R.id.icon_2) }
    private val icon3: ImageView by lazy { findViewById(R.id.icon_3) }

    /**
     * Each step gets a third of the cycle by integer division: the default 750 gives 250 ms per
     * icon, and 1000 gives 333, for a 999 ms total. The initial value does not run this setter, so
     * init applies the split itself.
     */
    var cycleDuration = 750L
        set(value) {
            field = value
            val animationDuration = field / 3
            firstAnimator.duration = animationDuration
            secondAnimator.duration = animationDuration
            thirdAnimator.duration = animationDuration
        }
    var isForward: Boolean = true
        set(value) {
            field = value
            // A 180 degree rotation of the container reverses the order in which the icons appear
            // on screen, so the same fade sequence runs the other way.
            triangleContainer.rotation = if (field) 0f else 180f
        }

    var icon: Int = R.drawable.ic_play_triangle
        set(value) {
            field = value
            // Values of zero or below are ignored and the current drawables are kept. The
            // initializer does not run this setter, so the layout's own drawables show until this
            // property is assigned.
            if (value > 0) {
                icon1.setImageResource(field)
                icon2.setImageResource(field)
                icon3.setImageResource(field)
            }
        }

    var isAnimateInProcess = false

    private val firstAnimator: ValueAnimator
    /**
     * lateinit because the first animator's end listener refers to this before init assigns it.
     * The listener only reads it once that animation ends.
     */
    private lateinit var secondAnimator: ValueAnimator
    private lateinit var thirdAnimator: ValueAnimator

    init {
        LayoutInflater.from(context).inflate(R.layout.rewind_view, this, true)

        val animationDuration = cycleDuration / 3
        firstAnimator = ValueAnimator().apply {
            duration = animationDuration
            setFloatValues(1f, 0.6f)
            icon1.alpha = 0.6f
            icon2.alpha = 0.6f
            icon3.alpha = 0.6f
            addUpdateListener {
                val value = it.animatedValue as Float
                icon1.alpha = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    secondAnimator.start()
                }
            })
        }
        secondAnimator = ValueAnimator().apply {
            duration = animationDuration
            setFloatValues(1f, 0.6f)
            icon1.alpha = 0.6f
            icon2.alpha = 0.6f
            icon3.alpha = 0.6f
            addUpdateListener {
                val value = it.animatedValue as Float
                icon2.alpha = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    thirdAnimator.start()
                }
            })
        }
        thirdAnimator = ValueAnimator().apply {
            duration = animationDuration
            setFloatValues(1f, 0.6f)
            icon1.alpha = 0.6f
            icon2.alpha = 0.6f
            icon3.alpha = 0.6f
            addUpdateListener {
                val value = it.animatedValue as Float
                icon3.alpha = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    icon1.alpha = 0.3f
                    icon2.alpha = 0.6f
                    icon3.alpha = 1f
                }
            })
        }
    }

    fun start() {
        isAnimateInProcess = true
        // Cancels any running steps and puts every icon back to 0.6 before the first step begins.
        stop()
        firstAnimator.start()
    }

    fun stop() {
        firstAnimator.cancel()
        secondAnimator.cancel()
        thirdAnimator.cancel()
        reset()
    }

    fun reset() {
        icon1.alpha = 0.6f
        icon2.alpha = 0.6f
        icon3.alpha = 0.6f
    }

    fun setDefaultState() {
        icon1.alpha = 0.3f
        icon2.alpha = 0.6f
        icon3.alpha = 1f
    }
}
