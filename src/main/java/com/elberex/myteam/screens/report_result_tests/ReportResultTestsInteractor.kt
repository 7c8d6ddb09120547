package com.elberex.myteam.screens.report_result_tests

import com.elberex.screens.types.base.interactor.Interactor

/**
 * The test results report loads nothing itself: each of its pages is a reports screen with its own
 * interactor.
 */
class ReportResultTestsInteractor : Interactor()
