/*
 * Orders result data by the order in its module's configuration. The lookup runs for both items on
 * every comparison, and a missing configuration gives null, which sorts first.
 */
package com.elberex.profile.screens.profile

import com.elberex.core.view.results_widget.ResultData

class WidgetModuleOrderComparator(private val interactor : ProfileMainInteractor) : Comparator<ResultData> {

    private fun ResultData.getOrder() : Int? = interactor.configurationManager.getModuleConfiguration(moduleId)?.order
    override fun compare(a: ResultData, b: ResultData): Int =
        compareValues(
            a.getOrder(),
            b.getOrder()
        )
}
