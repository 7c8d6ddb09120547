package com.elberex.attestation.screens.attestation

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.list.AttestationListPresenter
import com.elberex.attestation.screens.competencies.competencies_list.CompetenciesListScreen
import com.elberex.attestation.screens.interviews.list.InterviewListScreen
import com.elberex.attestation.screens.tests.list.TestsListScreen
import com.elberex.core.screens.IsNewListener
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * The evaluations screen: which tabs it has (tests and surveys come with the evaluations module,
 * competencies with their own), the tabs' "new" marks, and the tab a link asks for.
 */
class AttestationHomePresenter @Inject constructor(
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider
) : Presenter<AttestationAndroidRouter, AttestationHomeView, Interactor, ScreenArguments>() {

    private var tabShown = false

    fun isTestsAvailable(): Boolean = moduleAvailabilityProvider.isModuleAvailable("evaluations")

    fun isCompetenciesAvailable(): Boolean = moduleAvailabilityProvider.isModuleAvailable("competencies")

    private val homeScreen: AttestationHomeScreen get() = screen as AttestationHomeScreen

    override fun viewCreated() {
        super.viewCreated()
        // The tab lists report their counts under the fixed tab constants (tabStringToScreenIndex);
        // the mark goes to the page that shows that list.
        val listener = object : IsNewListener {
            override fun isNewChanged(position: Int, isNewCount: Int) {
                val key = homeScreen.tabStringToScreenIndex.entries.firstOrNull { it.value == position }?.key ?: return
                val page = pageOf(key)
                if (page >= 0) view.changeIsNew(page, if (isNewCount > 0) 1 else 0)
            }
        }
        homeScreen.screens.forEach { (it.presenter as? AttestationListPresenter)?.setIsNewListener(listener) }
    }

    /** A link's router hands the tab over once the screen is built and shown. */
    override fun setArguments(arguments: ScreenArguments?) {
        super.setArguments(arguments)
        tabShown = false
        if (view?.isConstructed == true) showTab()
    }

    override fun showed() {
        super.showed()
        showTab()
    }

    private fun showTab() {
        val tab = (arguments as? AttestationTabArguments)?.tab
        if (tab != null && !tabShown && view.pagerAdapter.count > 0) {
            tabShown = true
            val page = pageOf(tab)
            if (page >= 0) view.scrollTo(page)
        }
    }

    private fun pageOf(key: String): Int = homeScreen.screenClasses.indexOfFirst {
        when (it) {
            InterviewListScreen::class.java -> key == "interviews"
            TestsListScreen::class.java -> key == "tests"
            CompetenciesListScreen::class.java -> key == "competencies"
            else -> false
        }
    }
}
