package com.elberex.attestation.screens.competencies.process_alert

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The strict-mode warning before a competency test. */
class CompetencyProcessAlertAndroidScreen @Inject constructor(
    presenter: CompetencyProcessAlertPresenter,
    view: CompetencyProcessAlertAndroidView,
    interactor: Interactor
) : Screen<AttestationAndroidRouter, CompetencyProcessAlertPresenter, CompetencyProcessAlertAndroidView, Interactor, CompetenciesArguments>(
    presenter, view, interactor
)
