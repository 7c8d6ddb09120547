package com.elberex.attestation.screens.competencies.competencies_result_details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.competencies.competencies_result.CompetenciesResultInteractor
import com.elberex.screens.Screen
import javax.inject.Inject

/** The competencies of a competency test's result, filtered. */
internal class CompetenciesResultDetailsScreen @Inject constructor(
    presenter: CompetenciesResultDetailsPresenter,
    view: CompetenciesResultDetailsView,
    interactor: CompetenciesResultInteractor
) : Screen<AttestationAndroidRouter, CompetenciesResultDetailsPresenter, CompetenciesResultDetailsView, CompetenciesResultInteractor, CompetenciesResultDetailsArguments>(
    presenter, view, interactor
)
