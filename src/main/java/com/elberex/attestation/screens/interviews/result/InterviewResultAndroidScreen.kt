package com.elberex.attestation.screens.interviews.result

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The thanks after a survey. */
class InterviewResultAndroidScreen @Inject constructor(
    presenter: InterviewResultPresenter,
    view: InterviewResultAndroidView,
    interactor: Interactor
) : Screen<AttestationAndroidRouter, InterviewResultPresenter, InterviewResultAndroidView, Interactor, InterviewResultArguments>(
    presenter, view, interactor
) {

    /** Back goes where the close button goes: to the evaluations. */
    override fun onBackPressed(): Boolean {
        presenter.onEndClick()
        return true
    }
}
