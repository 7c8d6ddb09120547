/*
 * Fetches the KPI list and pairs its end date with the items built by the inherited mapKpiList. It
 * also supplies the configured all-actions title, or an empty string when the settings or the
 * title are missing.
 */
package com.elberex.results.screens.kpi.details

import com.elberex.core.data.ComponentData
import com.elberex.results.screens.kpi.category.KpiCategoriesInteractor
import javax.inject.Inject

class KpiDetailsPagerInteractor @Inject constructor(
) : KpiCategoriesInteractor() {

    suspend fun getKpiList(): Pair<Long, List<ComponentData>> {
        return kpiApiService.kpiList().success.let {
            it.endDate to mapKpiList(it)
        }
    }

    fun getCustomTitle(): String {
        return kpiSettings?.allActionsTitle ?: ""
    }
}
