/*
 * Sends the results module's analytics actions. Each method passes one fixed action name to the
 * app's AnalyticManager. As a singleton, it is shared by every screen that injects it.
 */
package com.elberex.results

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the results module (KPI and certificates).
 */
@Singleton
class ResultsAnalyticsService @Inject constructor() {

    /**
     * Resolved lazily from the app's assembly on the first event, not at construction.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendKpiOpenEvent() = tracker.sendAction("kpi_open")

    fun sendKpiClickEvent() = tracker.sendAction("kpi_click")

    fun sendKpiSpecificClickEvent() = tracker.sendAction("kpi_specific_click")

    fun sendKpiTabSwitchEvent() = tracker.sendAction("kpi_tab_switch")

    fun sendKpiDetailsOpenEvent() = tracker.sendAction("kpi_details_open")

    fun sendConditionsOpenEvent() = tracker.sendAction("kpi_conditions_open")

    fun sendCertificateOpenEvent() = tracker.sendAction("certificate_open")
}
