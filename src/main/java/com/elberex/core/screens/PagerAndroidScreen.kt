package com.elberex.core.screens

import com.elberex.core.app.BaseApp
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A screen made of tabs, each a screen of its own, of the classes [screenClasses] names; its view
 * shows them as pages when it is an [InfinityPagerView], and the page on top is shown with it.
 */
abstract class PagerAndroidScreen<R : RouterWrapper, P : Presenter<*, *, *, *>, V : AndroidView<*>, I : Interactor, A : ScreenArguments>(
    presenter: P,
    view: V,
    interactor: I
) : Screen<R, P, V, I, A>(presenter, view, interactor) {

    abstract val screenClasses: Array<Class<out Screen<*, *, *, *, *>>>

    /** The tab screens, made once from [screenClasses], in this screen's module and with its router. */
    val screens: List<Screen<*, *, *, *, *>> by lazy {
        screenClasses.map { module?.assembleScreenUnsafe(it) ?: BaseApp.getApplication().assembly.getInstance(it) }
    }

    override fun created() {
        super.created()
        (view as? InfinityPagerView<*>)?.setScreens(screens)
    }

    /** The page on top is shown and hidden with the screen. */
    override fun showed() {
        super.showed()
        (view as? InfinityPagerView<*>)?.showCurrentPage()
    }

    override fun hided() {
        super.hided()
        screens.forEach { if (it.isVisible) it.hided() }
    }
}
