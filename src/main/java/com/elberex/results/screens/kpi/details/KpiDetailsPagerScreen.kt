package com.elberex.results.screens.kpi.details

import com.elberex.core.screens.InfinityPagerAndroidScreen
import com.elberex.results.ResultsAndroidRouter
import javax.inject.Inject

/** The KPI details: a page per KPI, with the date of the last update below. */
class KpiDetailsPagerScreen @Inject constructor(
    presenter: KpiDetailsPagerPresenter,
    view: KpiDetailsPagerView,
    interactor: KpiDetailsPagerInteractor
) : InfinityPagerAndroidScreen<ResultsAndroidRouter, KpiDetailsPagerPresenter, KpiDetailsPagerView, KpiDetailsPagerInteractor, KpiDetailsScreenArguments>(
    presenter, view, interactor
)
