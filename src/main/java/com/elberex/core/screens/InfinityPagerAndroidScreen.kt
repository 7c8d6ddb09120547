package com.elberex.core.screens

import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A screen whose view is an [InfinityPagerView]: its presenter decides the pages. Showing and
 * hiding the screen shows and hides the page on top.
 */
abstract class InfinityPagerAndroidScreen<R : RouterWrapper, P : Presenter<*, *, *, *>, V : InfinityPagerView<*>, I : Interactor, A : ScreenArguments>(
    presenter: P,
    view: V,
    interactor: I
) : Screen<R, P, V, I, A>(presenter, view, interactor) {

    override fun showed() {
        super.showed()
        view?.let { pager -> pager.pagerAdapter.items.getOrNull(pager.pagerView.currentItem)?.showed() }
    }

    override fun hided() {
        super.hided()
        view?.pagerAdapter?.items?.forEach { if (it.isVisible) it.hided() }
    }
}
