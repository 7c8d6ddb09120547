package com.elberex.attestation.screens.competencies.competency_process

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** Taking a competency test. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class CompetencyProcessScreen @Inject constructor(
    presenter: CompetencyProcessPresenter,
    view: CompetencyProcessView,
    interactor: CompetencyProcessInteractor
) : Screen<AttestationAndroidRouter, CompetencyProcessPresenter, CompetencyProcessView, CompetencyProcessInteractor, CompetencyProcessArg>(
    presenter, view, interactor
) {

    /** The device's Back asks first once an answer is given, as the bar's back does. */
    override fun onBackPressed(): Boolean = !presenter.canGoBack()
}
