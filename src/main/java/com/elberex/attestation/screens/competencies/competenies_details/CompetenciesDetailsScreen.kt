package com.elberex.attestation.screens.competencies.competenies_details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.screens.Screen
import javax.inject.Inject

/** A competency test's details before it is taken (inside [CompetenciesDetailsWrapperScreen]). */
class CompetenciesDetailsScreen @Inject constructor(
    presenter: CompetenciesDetailsPresenter,
    view: CompetenciesDetailsView,
    interactor: CompetenciesDetailsInteractor
) : Screen<AttestationAndroidRouter, CompetenciesDetailsPresenter, CompetenciesDetailsView, CompetenciesDetailsInteractor, CompetenciesArguments>(
    presenter, view, interactor
)
