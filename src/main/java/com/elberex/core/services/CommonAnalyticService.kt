/*
 * Sends the download and delete events of materials through the AnalyticManager, which is fetched
 * from the app's assembly on the first event.
 */
package com.elberex.core.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events shared by several modules (downloads of materials).
 */
@Singleton
class CommonAnalyticService @Inject constructor() {

    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendDownloadMaterialEvent(type: String, quality: String? = null) {
        // A missing quality goes out as an empty string, so the event always carries both
        // attributes.
        tracker.sendAction("download_material", Attribute("type", type), Attribute("quality", quality ?: ""))
    }

    fun sendDeleteMaterialEvent(type: String) {
        tracker.sendAction("delete_material", Attribute("type", type))
    }
}
