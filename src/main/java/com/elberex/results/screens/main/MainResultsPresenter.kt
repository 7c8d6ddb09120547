/*
 * Scrolls the pager to the tab from the arguments, both when arguments arrive after the view is
 * constructed and on showed. tabShown records whether the pager had pages at the last attempt, so
 * showed only retries while that attempt met an empty pager.
 */
package com.elberex.results.screens.main

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Turns the results' pager to the tab the arguments ask for, once the pages are there.
 */
class MainResultsPresenter @Inject constructor() :
    Presenter<ResultsAndroidRouter, MainResultsView, MainResultsInteractor, MainResultsScreenArguments>() {

    private var tabShown = false

    override fun showed() {
        super.showed()
        if (!tabShown) showTab()
    }

    override fun setArguments(arguments: MainResultsScreenArguments?) {
        super.setArguments(arguments)
        if (view.isConstructed) showTab()
    }

    private fun showTab() {
        val tab = arguments?.tab ?: return
        // Set before scrolling. With an empty adapter it stays false, and the next showed tries
        // again.
        tabShown = view.pagerAdapter.count > 0
        (screen as? MainResultScreen)?.tabStringToScreenIndex?.get(tab.segment)?.let { view.scrollTo(it) }
    }
}
