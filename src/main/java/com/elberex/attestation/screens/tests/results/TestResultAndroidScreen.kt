package com.elberex.attestation.screens.tests.results

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The result of a finished test. */
class TestResultAndroidScreen @Inject constructor(
    presenter: TestResultPresenter,
    view: TestResultAndroidView,
    interactor: TestResultInteractor
) : Screen<AttestationAndroidRouter, TestResultPresenter, TestResultAndroidView, TestResultInteractor, TestResultArguments>(
    presenter, view, interactor
) {

    /** Back goes where Exit goes: to the test's details. */
    override fun onBackPressed(): Boolean {
        presenter.onEndClick()
        return true
    }
}
