package com.elberex.myteam.screens.report_result_tests

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.screens.reports.ReportsArguments
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The team's test results report, paged by test.
 */
class ReportResultTestsScreen @Inject constructor(
    presenter: ReportResultTetsPresenter,
    view: ReportResultTestsAndroidView,
    interactor: ReportResultTestsInteractor
) : Screen<MyTeamAndroidRouter, ReportResultTetsPresenter, ReportResultTestsAndroidView, ReportResultTestsInteractor, ReportsArguments>(presenter, view, interactor)
