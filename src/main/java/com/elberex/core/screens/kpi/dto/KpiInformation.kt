package com.elberex.core.screens.kpi.dto

import com.elberex.core.data.common.KpiSettings
import com.elberex.core.view.results_widget.WidgetData
import com.google.gson.annotations.SerializedName

/**
 * The KPI summary: the balance line ("120 points, 3 coins") and the KPIs it is made of. The
 * dashboard adds the KPI module's settings to decide what to show.
 */
class KpiInformation(
    @SerializedName("info_string")
    val infoString: String = "",
    val kpis: List<KpiInfoDto> = emptyList(),
    @SerializedName("last_transaction_date")
    val lastTransactionDate: Long = 0L
) : WidgetData {

    var kpiSettings: KpiSettings? = null
        @JvmName("changeKpiSettings") set

    /** The same as setting [kpiSettings], for callers that call it as a setter. */
    fun setKpiSettings(settings: KpiSettings?) {
        kpiSettings = settings
    }
}
