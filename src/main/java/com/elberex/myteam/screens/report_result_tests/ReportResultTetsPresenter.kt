/*
 * Fills the test-results pager with two report pages, both built from the same report screen
 * class, then turns to the page the arguments ask for. Both pages share the caller's parentId and
 * differ only in their report type id. The page list has to be set on the view before scrollTo,
 * since the scroll index refers to that list.
 */
package com.elberex.myteam.screens.report_result_tests

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.screens.reports.ReportsArguments
import com.elberex.myteam.screens.reports.ReportsScreen
import com.elberex.screens.Screen
import com.elberex.screens.types.base.presenter.Presenter

class ReportResultTetsPresenter :
    Presenter<MyTeamAndroidRouter, ReportResultTestsAndroidView, ReportResultTestsInteractor, ReportsArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        getResultTests()
    }

    fun getResultTests() {

        // Fails with a cast error if this presenter is attached to any other screen type.
        val currentScreen = screen as ReportResultTestsScreen
        val module = currentScreen.module

        val screens: MutableList<Screen<*, *, *, *, *>> = mutableListOf()

        // report type ids 8 and 9 are shown as the first and second page
        // Each page gets its own id; the presenter keeps the requested one for the scroll below.
        val firstReportScreen = module.assembleScreenUnsafe(ReportsScreen::class.java)
        firstReportScreen.arguments = ReportsArguments(8, arguments.parentId)
        screens.add(firstReportScreen)
        val secondReportScreen = module.assembleScreenUnsafe(ReportsScreen::class.java)
        secondReportScreen.arguments = ReportsArguments(9, arguments.parentId)
        screens.add(secondReportScreen)

        view.setScreens(screens)

        // An id of 9 scrolls to the second page, while 8 or any other id stays on the first.
        arguments?.let {
            view.scrollTo(
                when (it.id) {
                    8 -> 0
                    9 -> 1
                    else -> 0
                }
            )
        }

    }

}
