package com.elberex.attestation.screens.tests.answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/** The answers of a test's attempt, one question at a time. */
class TestAnswersAndroidScreen @Inject constructor(
    presenter: TestAnswersPresenter,
    view: TestAnswersAndroidView,
    interactor: TestAnswersGridInteractor
) : Screen<AttestationAndroidRouter, TestAnswersPresenter, TestAnswersAndroidView, TestAnswersGridInteractor, TestAnswersArguments>(
    presenter, view, interactor
)
