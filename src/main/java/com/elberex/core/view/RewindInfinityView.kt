/*
 * Shows three icons in a row that brighten and fade one after another in an endless cycle. Each
 * icon has its own ValueAnimator that fades its alpha from 1.0 to 0.6. When one animator ends
 * normally it starts the next, and the third starts the first again. start() first stops
 * everything, and stop() cancels all three and restores a fixed 0.3, 0.6, 1.0 alpha gradient.
 * isForward reverses the row by rotating its container.
 */
package com.elberex.core.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elberex.core.R_2

class RewindInfinityView(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    private val triangleContainer by lazy { findViewById<LinearLayout>(R_2.id.triangle_container) }
    private val icon1 by lazy { findViewById<ImageView>(R_2.id.icon_1) }
    private val icon2 by lazy { findViewById<ImageView>(R_2.id.icon_2) }
    private val icon3 by lazy { findViewById<ImageView>(R_2.id.icon_3) }

    /**
     * These are assigned in init, after the layout is inflated, because createAnimator needs the
     * icon views.
     */
    private val firstAnimator: ValueAnimator
    private val secondAnimator: ValueAnimator
    private val thirdAnimator: ValueAnimator

    var isAnimateInProcess = false
    var isForward: Boolean = true
        set(value) {
            triangleContainer.rotation = if (value) 0f else 180f
            field = value
        }

    /**
     * This initializer runs before init, so createAnimator reads 750. Each animator gets a third
     * of the cycle by integer division: 750 gives 250 ms each, while 1000 gives 333 ms each and a
     * 999 ms cycle.
     */
    var cycleDuration: Long = 750
        set(value) {
            firstAnimator.duration = value/3
            secondAnimator.duration = value/3
            thirdAnimator.duration = value/3
            field = value
        }

    /**
     * The default value does not go through this setter, so the icons show what the layout gives
     * them until icon is assigned. Non-positive ids are stored but not applied.
     */
    var icon: Int = R_2.drawable.ic_play_triangle
        set(value) {
            if (value > 0) {
                icon1.setImageResource(value)
                icon2.setImageResource(value)
                icon3.setImageResource(value)
            }
            field = value
        }

    init {
        // attachToRoot is true, so the inflated views become children of this layout and the lazy
        // icon lookups can find them.
        LayoutInflater.from(context).inflate(R_2.layout.rewind_view, this, true)
        firstAnimator = createAnimator(icon1)
        secondAnimator = createAnimator(icon2)
        thirdAnimator = createAnimator(icon3)
    }

    private fun createAnimator(view: View): ValueAnimator {
        val animator = ValueAnimator()
        animator.duration = cycleDuration/3
        animator.setFloatValues(1.0f, 0.6f)
        // All three icons are dimmed on every call, so after init each icon starts at 0.6 alpha.
        icon1.alpha = 0.6f
        icon2.alpha = 0.6f
        icon3.alpha = 0.6f
        animator.addUpdateListener { valueAnimator ->
            view.alpha = valueAnimator.animatedValue as Float
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // Cancelling a ValueAnimator also calls onAnimationEnd. This flag stops a cancelled
            // animator from starting the next one, and it is cleared each time the animator
            // starts.
            private var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                cancelled = false
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (cancelled) return
                // the three animators start each other in a loop
                when (animator) {
                    // The animator is compared with the fields when it ends. By then init has
                    // assigned all three, so the match finds the right successor.
                    firstAnimator -> secondAnimator.start()
                    secondAnimator -> thirdAnimator.start()
                    thirdAnimator -> firstAnimator.start()
                }
            }
        })
        return animator
    }

    fun start() {
        isAnimateInProcess = true
        // Stopping first cancels any running chain, so calling start twice does not leave two
        // chains running at once.
        stop()
        firstAnimator.start()
    }

    fun stop() {
        firstAnimator.cancel()
        secondAnimator.cancel()
        thirdAnimator.cancel()
        reset()
    }

    private fun reset() {
        // This sets a static gradient from the dimmest first icon to the fully opaque third one.
        icon1.alpha = 0.3f
        icon2.alpha = 0.6f
        icon3.alpha = 1f
    }

}
