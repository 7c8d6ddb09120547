package com.elberex.attestation.screens.tests.details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A test's details. */
class TestDetailsAndroidScreen @Inject constructor(
    presenter: TestDetailsPresenter,
    view: TestDetailsAndroidView,
    interactor: TestDetailsInteractor
) : Screen<AttestationAndroidRouter, TestDetailsPresenter, TestDetailsAndroidView, TestDetailsInteractor, TestDetailsArguments>(
    presenter, view, interactor
)
