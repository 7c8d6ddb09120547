package com.elberex.core.experemental.screens

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor

/**
 * A screen that builds its own views (no presenter/view pair): the subclass inflates its layout
 * in [onCreateView] (or builds it in [onCreate] and passes it to [setView]); it is put into a plain
 * frame view when the screen is created, before [onCreate], and the subclass works with it from there on.
 */
abstract class AndroidScreen :
    Screen<RouterWrapper, EmptyPresenter, StubAndroidView, Interactor, ScreenArguments>(
        EmptyPresenter(),
        StubAndroidView(),
        Interactor()
    ) {

    /** The screen's views: a frame that [setView] fills (a screen may build straight into it). */
    val root: ViewGroup
        get() = view.root as ViewGroup

    /** The screen's own views; a screen may instead build them in [onCreate] and [setView] them. */
    open fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View? = null

    /** The screen's views are in place before [onCreate] runs, whether or not a subclass calls super there. */
    override fun created() {
        if (!isCreated) onCreateView(LayoutInflater.from(root.context), root)?.let { view.setView(it) }
        super.created()
    }

    public override fun onCreate() {
        super.onCreate()
    }

    /** Replaces the screen's views. */
    fun setView(content: View) {
        view.setView(content)
    }

    override fun onShowed() {
        super.onShowed()
        onResume()
    }

    override fun onPaused() {
        super.onPaused()
        onPause()
    }

    /** Each time the screen comes to the front. */
    open fun onResume() {}

    /** Each time the screen leaves the front. */
    open fun onPause() {}

    /** Whether back may leave the screen now. */
    open fun canGoBack(): Boolean = true

    /** Back is asked of [canGoBack]: while it says no, the screen takes the press and stays. */
    override fun onBackPressed(): Boolean = !canGoBack()

    /** Called with the module the screen was assembled in. */
    open fun bind(module: ScreenModule<*, *>) {}

    override fun setModule(module: ScreenModule<*, *>?) {
        super.setModule(module)
        module?.let { bind(it) }
    }

    open fun onConfigurationChanged(configuration: Configuration) {}

    fun <T : View> findViewById(@IdRes id: Int): T = root.findViewById<T>(id)!!
}
