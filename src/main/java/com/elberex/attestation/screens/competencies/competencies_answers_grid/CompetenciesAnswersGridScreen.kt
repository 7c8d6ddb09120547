package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The answers of a competency test's last attempt as a grid with the count of right ones. */
internal class CompetenciesAnswersGridScreen @Inject constructor(
    presenter: CompetenciesAnswersGridPresenter,
    view: CompetenciesAnswersGridView,
    interactor: CompetenciesAnswersGridInteractor
) : Screen<AttestationAndroidRouter, CompetenciesAnswersGridPresenter, CompetenciesAnswersGridView, CompetenciesAnswersGridInteractor, CompetenciesAnswersGridArguments>(
    presenter, view, interactor
)
