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

        val currentScreen = screen as ReportResultTestsScreen
        val module = currentScreen.module

        val screens: MutableList<Screen<*, *, *, *, *>> = mutableListOf()

        // report type ids 8 and 9 are shown as the first and second page
        val firstReportScreen = module.assembleScreenUnsafe(ReportsScreen::class.java)
        // Each assignment replaces the presenter's arguments, so the second page's screen is
        // assembled after the id has already been changed to 8.
        arguments = ReportsArguments(8, arguments.parentId)
        screens.add(firstReportScreen)
        val secondReportScreen = module.assembleScreenUnsafe(ReportsScreen::class.java)
        // After this line the arguments always hold id 9, so the scroll below always lands on the
        // second page.
        arguments = ReportsArguments(9, arguments.parentId)
        screens.add(secondReportScreen)

        view.setScreens(screens)

        // Maps report id 8 to page 0 and 9 to page 1; any other id falls back to the first page.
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
