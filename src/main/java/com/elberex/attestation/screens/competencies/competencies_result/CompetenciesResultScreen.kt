/*
 * Hosts the competency result presenter, view and interactor for CompetenciesArguments, and sends
 * the device's Back to the presenter.
 */
package com.elberex.attestation.screens.competencies.competencies_result

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.screens.Screen
import javax.inject.Inject

/** The result of a competency test. */
internal class CompetenciesResultScreen @Inject constructor(
    presenter: CompetenciesResultPresenter,
    view: CompetenciesResultView,
    interactor: CompetenciesResultInteractor
) : Screen<AttestationAndroidRouter, CompetenciesResultPresenter, CompetenciesResultView, CompetenciesResultInteractor, CompetenciesArguments>(
    presenter, view, interactor
) {

    /** Back goes to the evaluations' home, through the presenter. */
    override fun onBackPressed(): Boolean {
        // The presenter decides where Back goes; true is then returned on every press.
        presenter.onBackPressed()
        return true
    }
}
