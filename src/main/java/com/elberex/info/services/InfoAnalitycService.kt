/*
 * Sends one fixed action name to the analytics manager for each info event: the download button,
 * the delete button and a material being opened.
 */
package com.elberex.info.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the info screens.
 */
@Singleton
class InfoAnalitycService @Inject constructor() {

    /**
     * Resolved from the assembly at the first event, not at construction.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendDownloadMaterialEvent() {
        tracker.sendAction("info_material_download_btn")
    }

    fun sendDeleteMaterialEvent() {
        tracker.sendAction("info_material_delete_btn")
    }

    fun sendOpenMaterialEvent() {
        tracker.sendAction("info_material_open")
    }
}
