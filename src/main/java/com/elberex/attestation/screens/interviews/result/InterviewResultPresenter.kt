package com.elberex.attestation.screens.interviews.result

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/** The thanks after a survey; its one button goes back to the evaluations. */
class InterviewResultPresenter @Inject constructor() :
    Presenter<AttestationAndroidRouter, InterviewResultAndroidView, Interactor, InterviewResultArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        view.setName(arguments.name)
    }

    fun onEndClick() = router.goBackToCommonHome()
}
