package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The answers of a competency test's last attempt as a grid with the count of right ones. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class CompetenciesAnswersGridScreen @Inject constructor(
    presenter: CompetenciesAnswersGridPresenter,
    view: CompetenciesAnswersGridView,
    interactor: CompetenciesAnswersGridInteractor
) : Screen<AttestationAndroidRouter, CompetenciesAnswersGridPresenter, CompetenciesAnswersGridView, CompetenciesAnswersGridInteractor, CompetenciesAnswersGridArguments>(
    presenter, view, interactor
)
