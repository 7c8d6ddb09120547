package com.elberex.attestation.screens.tests.process_alert

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * The strict-mode warning before a test or a competency test: start goes on to the questions, a
 * tap beside the warning goes back.
 */
class TestProcessAlertPresenter @Inject constructor() :
    Presenter<AttestationAndroidRouter, TestProcessAlertAndroidView, Interactor, TestProcessAlertArguments>() {

    fun onStartClick() {
        router.back()
        if (arguments.type == COMPETENCY) router.startCompetencyProcessScreen(arguments.id)
        else router.startTestProcessScreen(arguments.id)
    }

    fun onRootClick() {
        router.back()
    }

    companion object {
        const val COMPETENCY = "competency"
    }
}
