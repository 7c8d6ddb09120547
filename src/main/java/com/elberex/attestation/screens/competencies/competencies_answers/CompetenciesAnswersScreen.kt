package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** The answers of a finished competency test, opened at the question tapped in the grid. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
internal class CompetenciesAnswersScreen @Inject constructor(
    presenter: CompetenciesAnswersGridPresenter,
    view: CompetenciesAnswersGridView,
    interactor: CompetenciesAnswersInteractor
) : Screen<AttestationAndroidRouter, CompetenciesAnswersGridPresenter, CompetenciesAnswersGridView, CompetenciesAnswersInteractor, CompetenciesAnswersArguments>(
    presenter, view, interactor
)
