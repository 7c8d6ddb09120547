package com.elberex.attestation.screens.tests.process_alert

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The strict-mode warning before a test or a competency test starts. */
class TestProcessAlertAndroidScreen @Inject constructor(
    presenter: TestProcessAlertPresenter,
    view: TestProcessAlertAndroidView,
    interactor: Interactor
) : Screen<AttestationAndroidRouter, TestProcessAlertPresenter, TestProcessAlertAndroidView, Interactor, TestProcessAlertArguments>(
    presenter, view, interactor
)
