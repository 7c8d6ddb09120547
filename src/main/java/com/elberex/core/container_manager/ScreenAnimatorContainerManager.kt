/*
 * Hands each navigation step's motion to a ScreenAnimator, taken from the screen's view when that
 * view implements it and from the default animator otherwise. Both animate calls share one
 * listener. When an animation starts, the listener attaches the roots to the container in the
 * order the key implies. When it ends, the listener detaches the leaving root and makes the
 * entering root visible. ReplaceOnContainer starts no animation, so the container is left
 * untouched.
 */
package com.elberex.core.container_manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.router.navigation.NavigationKey
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.container_manager.ContainerManager
import com.elberex.screens.types.base.presenter.Presenter

class ScreenAnimatorContainerManager(
    private val defaultAnimator: ScreenAnimator,
) : ContainerManager {

    override fun applyViewChanges(
        key: NavigationKey,
        container: ViewGroup,
        addScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
        removeScreen: Screen<*, out Presenter<*, *, *, *>, out AndroidView<*>, *, *>?,
    ) {
        // Both animate calls receive this same listener, so the parent checks make a repeated
        // start callback attach each root at most once.
        val animatorListener = object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                when (key) {
                    NavigationKey.ReplaceOnContainer -> {}
                    NavigationKey.NewRoot,
                    NavigationKey.Replace,
                    NavigationKey.Forward -> {
                        // Going forward, the entering root goes to index 0 and is drawn beneath
                        // the leaving root, which is appended on top.
                        addScreen?.view?.root?.let { root ->
                            if (root.parent == null) {
                                container.addView(root, 0)
                            }
                        }
                        removeScreen?.view?.root?.let { root ->
                            if (root.parent == null) {
                                container.addView(root)
                            }
                        }
                    }
                    NavigationKey.Back,
                    NavigationKey.BackToMark -> {
                        // Back reverses the stacking: the leaving root sits at index 0 and the
                        // returning root is drawn above it.
                        removeScreen?.view?.root?.let { root ->
                            if (root.parent == null) {
                                container.addView(root, 0)
                            }
                        }
                        addScreen?.view?.root?.let { root ->
                            if (root.parent == null) {
                                container.addView(root)
                            }
                        }
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                removeScreen?.view?.root?.let { root ->
                    container.removeView(root)
                }
                // Whatever visibility an animator set on the entering root, the root is shown once
                // an animation ends.
                addScreen?.view?.root?.let { root ->
                    root.visibility = View.VISIBLE
                }
            }
        }

        when (key) {
            NavigationKey.ReplaceOnContainer -> {}
            NavigationKey.NewRoot,
            NavigationKey.Replace,
            NavigationKey.Forward -> {
                // The view itself is checked for ScreenAnimator, so a screen can supply its own
                // animation; animateEnter and animateOut serve forward steps, and the pop variants
                // serve back steps.
                addScreen?.view?.let { view ->
                    val animator = (view as? ScreenAnimator) ?: defaultAnimator
                    animator.animateEnter(view.root, animatorListener)
                }
                removeScreen?.view?.let { view ->
                    val animator = (view as? ScreenAnimator) ?: defaultAnimator
                    animator.animateOut(view.root, animatorListener)
                }
            }
            NavigationKey.Back,
            NavigationKey.BackToMark -> {
                removeScreen?.view?.let { view ->
                    val animator = (view as? ScreenAnimator) ?: defaultAnimator
                    animator.animatePopOut(view.root, animatorListener)
                }
                addScreen?.view?.let { view ->
                    val animator = (view as? ScreenAnimator) ?: defaultAnimator
                    animator.animatePopEnter(view.root, animatorListener)
                }
            }
        }
    }
}
