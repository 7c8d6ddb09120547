/*
 * Sends the two pdf share-button events, plain and lj_-prefixed, to the AnalyticManager fetched
 * lazily from the application's assembly.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the Pdf screens.
 */
@Singleton
class PdfAnalyticService @Inject constructor() {

    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendMaterialPdfShareEvent() {
        tracker.sendAction("material_pdf_share_btn")
    }

    fun sendLJMaterialPdfShareEvent() {
        tracker.sendAction("lj_material_pdf_share_btn")
    }
}
