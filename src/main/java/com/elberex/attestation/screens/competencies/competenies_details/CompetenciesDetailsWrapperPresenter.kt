package com.elberex.attestation.screens.competencies.competenies_details

import com.elberex.attestation.AttestationAnalyticService
import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Chooses what the competency test's page holds: its result once an attempt was finished, else
 * its details.
 */
class CompetenciesDetailsWrapperPresenter @Inject constructor(
    private val analyticService: AttestationAnalyticService
) : Presenter<AttestationAndroidRouter, CompetenciesDetailsWrapperView, CompetenciesDetailsInteractor, CompetenciesArguments>() {

    fun showsResult(): Boolean = interactor.hasResults(arguments.id)

    override fun viewCreated() {
        super.viewCreated()
        analyticService.sendCompetencyTestOpenEvent()
    }
}
