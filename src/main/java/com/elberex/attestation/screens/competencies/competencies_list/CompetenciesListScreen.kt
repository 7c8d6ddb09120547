package com.elberex.attestation.screens.competencies.competencies_list

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.list.AttestationListPresenter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The competencies tab of the evaluations screen: the competency tests, newest first.
 */
internal class CompetenciesListScreen @Inject constructor(
    presenter: AttestationListPresenter,
    view: CompetenciesListView,
    interactor: CompetenciesListInteractor
) : Screen<AttestationAndroidRouter, AttestationListPresenter, CompetenciesListView, CompetenciesListInteractor, ScreenArguments>(
    presenter, view, interactor
)
