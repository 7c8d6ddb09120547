package com.elberex.results.screens.kpi.details

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** One KPI's transactions, paged and grouped by day (a page of the KPI pager). */
class KpiDetailsScreen @Inject constructor(
    presenter: KpiDetailsPresenter,
    view: KpiDetailsView,
    interactor: KpiDetailsInteractor
) : Screen<ResultsAndroidRouter, KpiDetailsPresenter, KpiDetailsView, KpiDetailsInteractor, KpiDetailsArguments>(
    presenter, view, interactor
)
