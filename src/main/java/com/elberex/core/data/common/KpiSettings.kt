package com.elberex.core.data.common

import com.google.gson.annotations.SerializedName

/**
 * Settings of the KPI module: the titles of its screens and which parts are shown.
 */
class KpiSettings(
    @SerializedName("all_actions_title")
    val allActionsTitle: String = "",
    @SerializedName("balance_title")
    val balanceTitle: String = "",
    @SerializedName("show_balance_title")
    val showBalanceTitle: Boolean = false,
    @SerializedName("show_kpi_dates")
    val showKpiDates: Boolean = false
)
