/*
 * Sends rating-module taps on materials, badge details and KPI details as fixed-name events
 * without attributes to the AnalyticManager, fetched lazily from the application's assembly at the
 * first event.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the rating module.
 */
@Singleton
class RatingAnalyticService @Inject constructor() {

    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }
    private val performance by lazy { BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java) }

    fun sendMaterialClickEvent() {
        tracker.sendAction("material_click")
    }

    fun sendBadgeDetailsClickEvent() {
        tracker.sendAction("badge_details_click")
    }

    fun sendKpiDetailsClickEvent() {
        tracker.sendAction("kpi_details_click")
    }
}
