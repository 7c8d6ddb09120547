/*
 * Gives the view the conditions text once it is created, or an empty string without arguments, and
 * goes back when closed.
 */
package com.elberex.results.screens.kpi.conditions

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/** Shows the KPI rating conditions of the arguments; closing goes back. */
class ConditionsPresenter @Inject constructor() :
    Presenter<ResultsAndroidRouter, ConditionsAndroidView, Interactor, ConditionsArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        view.showConditions(arguments?.conditions.orEmpty())
    }

    fun onCloseClick() {
        back()
    }
}
