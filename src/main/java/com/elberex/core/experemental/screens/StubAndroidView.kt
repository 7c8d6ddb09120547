/*
 * Hosts another view inside a stub frame layout and lets a caller plug in its own screen animator.
 * setView swaps the frame's only child, and setAnimator sets the animator that the four animation
 * callbacks use. When no animator has been set, each callback runs ScreenAnimator's own default
 * instead. Configuration changes are passed on to the current screen when it is an AndroidScreen.
 */
package com.elberex.core.experemental.screens

import android.animation.Animator
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.android.screen.base.AndroidView

class StubAndroidView(): AndroidView<EmptyPresenter>(), ScreenAnimator {

    /**
     * Stays null until setAnimator is called, and while it is null every animation call falls
     * through to the ScreenAnimator default.
     */
    private var screenAnimator: ScreenAnimator ? = null

    override fun bindView(view: View) {}

    override fun getLayoutId() = R_2.layout.screen_stub_frame

    override fun hasActionBar(): Boolean = false

    /**
     * Casts root to ViewGroup, so this throws if the layout root is not a ViewGroup. The frame is
     * cleared before adding, so it only ever holds the latest view passed in.
     */
    fun setView(view: View){
        (root as ViewGroup).apply {
            removeAllViews()
            addView(view)
        }
    }

    fun setAnimator(screenAnimator: ScreenAnimator){
        this.screenAnimator = screenAnimator
    }

    override fun animateEnter(view: View, listener: Animator.AnimatorListener) {
        // The elvis branch runs only when screenAnimator is null: a set animator's call returns
        // Unit, which is non-null, so the default is then skipped. The three methods below work
        // the same way.
        screenAnimator?.animateEnter(view, listener) ?: super<ScreenAnimator>.animateEnter(view, listener)
    }

    override fun animateOut(view: View, listener: Animator.AnimatorListener) {
        screenAnimator?.animateOut(view, listener) ?: super<ScreenAnimator>.animateOut(view, listener)
    }

    override fun animatePopEnter(view: View, listener: Animator.AnimatorListener) {
        screenAnimator?.animatePopEnter(view, listener) ?: super<ScreenAnimator>.animatePopEnter(view, listener)
    }

    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) {
        screenAnimator?.animatePopOut(view, listener) ?: super<ScreenAnimator>.animatePopOut(view, listener)
    }

    /**
     * A null configuration still reaches the base class but is not forwarded to the screen.
     */
    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        //Переносит вызов смены конфигурации на текущий экран
        configuration?.let {
            (screen as? AndroidScreen)?.onConfigurationChanged(it)
        }
    }



}
