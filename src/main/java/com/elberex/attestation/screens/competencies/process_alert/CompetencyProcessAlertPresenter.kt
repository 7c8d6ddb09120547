package com.elberex.attestation.screens.competencies.process_alert

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * The strict-mode warning before a competency test: start opens the questions over the details
 * screen, a tap beside the warning closes it.
 */
class CompetencyProcessAlertPresenter @Inject constructor() :
    Presenter<AttestationAndroidRouter, CompetencyProcessAlertAndroidView, Interactor, CompetenciesArguments>() {

    fun onStartClick() {
        router.startCompetencyProcessScreen(arguments.id)
    }

    fun onRootClick() {
        router.back()
    }
}
