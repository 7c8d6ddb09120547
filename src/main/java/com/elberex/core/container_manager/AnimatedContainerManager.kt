/*
 * Runs one 0-to-1 ValueAnimator for each navigation step. When it starts, it attaches the entering
 * and leaving screen roots to the container. On every frame it feeds its fraction to the in and
 * out ViewAnimation, and when it ends it detaches the leaving root. A new call first cancels the
 * running animator, and that animator's end callback removes its leaving root before the new step
 * attaches anything. The key decides the stacking order and whether the animations play forward or
 * reversed; ReplaceOnContainer only gets the final removal.
 */
package com.elberex.core.container_manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.elberex.core.container_manager.animations.ViewAnimation
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.container_manager.ContainerManager
import com.elberex.screens.types.base.presenter.Presenter
import java.util.LinkedList

internal class AnimatedContainerManager(
    private val animationIn: ViewAnimation,
    private val animationOut: ViewAnimation,
) : ContainerManager {

    /**
     * Holds the transition in progress, or null once it has ended, so that the next call can
     * cancel it.
     */
    private var valueAnimator: ValueAnimator? = null

    private val stack = LinkedList<Animator>()

    override fun applyViewChanges(
        key: NavigationKey,
        container: ViewGroup,
        addScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
        removeScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
    ) {
        valueAnimator?.cancel()

        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener {

            when (key) {
                NavigationKey.ReplaceOnContainer -> {}
                NavigationKey.NewRoot,
                NavigationKey.Replace,
                NavigationKey.Forward -> {
                    addScreen?.view?.root?.let { root ->
                        // With no other screen in the container the new one is shown fully at once
                        val progress = if (container.childCount > 1) it.animatedFraction else 1f
                        // For example, going forward with the old screen still attached gives
                        // childCount 2, so a fraction of 0.25 is passed on as 0.25; in an
                        // otherwise empty container childCount is 1 and the progress is 1.
                        animationIn.update(root, progress)
                    }
                    removeScreen?.view?.root?.let { root ->
                        animationOut.update(root, it.animatedFraction)
                    }
                }
                NavigationKey.Back,
                NavigationKey.BackToMark -> {
                    // Back plays the forward animations reversed: the returning screen runs the
                    // out animation from 1 down to 0, and the leaving screen runs the in animation
                    // from 1 down to 0.
                    addScreen?.view?.root?.let { root ->
                        animationOut.update(root, 1f - it.animatedFraction)
                    }
                    removeScreen?.view?.root?.let { root ->
                        animationIn.update(root, 1f - it.animatedFraction)
                    }
                }
            }
        }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                when (key) {
                    NavigationKey.ReplaceOnContainer -> {}
                    NavigationKey.NewRoot,
                    NavigationKey.Replace,
                    NavigationKey.Forward -> {
                        // Index 0 places the entering root beneath the leaving one, which is
                        // re-attached on top only if it is detached.
                        addScreen?.view?.root?.let { root ->
                            container.addView(root, 0)
                        }
                        removeScreen?.view?.root?.let { root ->
                            if (root.parent == null) {
                                container.addView(root)
                            }
                        }
                    }
                    NavigationKey.Back,
                    NavigationKey.BackToMark -> {
                        removeScreen?.view?.root?.let { root ->
                            if (root.parent == null) {
                                container.addView(root, 0)
                            }
                        }
                        // Going back, the returning root is appended on top without a parent
                        // check, so it must arrive detached.
                        addScreen?.view?.root?.let { root ->
                            container.addView(root)
                        }
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                removeScreen?.view?.root?.let { root ->
                    container.removeView(root)
                }

                // Asks the container to dispatch window insets again now that its set of children
                // has changed.
                ViewCompat.requestApplyInsets(container)

                this@AnimatedContainerManager.valueAnimator = null
            }
        })

        this.valueAnimator = valueAnimator
        valueAnimator.start()
    }
}
