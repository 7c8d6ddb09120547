/*
 * Presenter of the KPI pager: every time showed is called, it loads the KPI list in a coroutine.
 * Progress is shown until the request ends, and then the end date with the items, or the error, is
 * passed to the view. Tab switches are reported to analytics.
 */
package com.elberex.results.screens.kpi.details

import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.repository.runCoroutine
import com.elberex.results.ResultsAnalyticsService
import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlinx.coroutines.Job

class KpiDetailsPagerPresenter @Inject constructor(
    @IsTablet private val isTablet: Boolean,
    val analyticService: ResultsAnalyticsService
) : Presenter<ResultsAndroidRouter,
        KpiDetailsPagerView,
        KpiDetailsPagerInteractor,
        KpiDetailsScreenArguments>() {

    var needScroll = true

    fun isTablet() = isTablet

    override fun showed() {
        super.showed()
        getKpiList()
    }

    /**
     * Returns the Job, so a caller can cancel or wait for this load.
     */
    fun getKpiList(): Job = runCoroutine {
        execute {
            interactor.getKpiList()
        }
        onStart {
            view.showProgress()
        }
        onError {
            view.hideProgress()
            view.showError(it)
        }
        onSuccess {
            view.hideProgress()
            view.showKpiList(it)
        }
        onCompleted {
            view.hideProgress()
        }
    }


    fun changedKpiTab() {
        analyticService.sendKpiTabSwitchEvent()
    }
}
