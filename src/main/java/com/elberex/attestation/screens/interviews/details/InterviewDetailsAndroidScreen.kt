package com.elberex.attestation.screens.interviews.details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A survey's details. */
class InterviewDetailsAndroidScreen @Inject constructor(
    presenter: InterviewDetailsPresenter,
    view: InterviewDetailsAndroidView,
    interactor: InterviewDetailsInteractor
) : Screen<AttestationAndroidRouter, InterviewDetailsPresenter, InterviewDetailsAndroidView, InterviewDetailsInteractor, InterviewDetailsArguments>(
    presenter, view, interactor
)
