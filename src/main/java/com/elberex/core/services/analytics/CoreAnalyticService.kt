/*
 * Turns app events into named actions for the AnalyticManager and screen timings into start/stop
 * metrics for the PerformanceManager, both looked up in the app assembly. Each stop call must use
 * the same screen name and phase label as its start to form one Metric pair.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Singleton

@Singleton
class CoreAnalyticService {

    companion object SupportAnalyticConstants {
        const val MENU_NEW_BTN = "menu_new_btn"
        const val DOWNLOAD_SERVICE_DISCONNECTED = "download_service_disconnected"
        const val DOWNLOAD_SERVICE_ERROR = "download_service_error"
    }

    /**
     * Resolved when the service is constructed, unlike the lazy performance tracker.
     */
    private val tracker = BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)

    fun sendDrawerMenuClickNew() {
        tracker.sendAction(MENU_NEW_BTN)
    }

    fun sendDatabaseTableMigrationError(name: String, oldVersion: Int, newVersion: Int, error: String?) {
        // Versions are sent as strings and a null error as an empty string, so no attribute value
        // is null.
        tracker.sendAction("database_migration_error",
                Attribute("name", name),
                Attribute("error", error ?: ""),
                Attribute("old_version", oldVersion.toString()),
                Attribute("new_version", newVersion.toString()))
    }

    fun sendDownloadServiceDisconnected(className: String) {
      tracker.sendAction(DOWNLOAD_SERVICE_DISCONNECTED, Attribute("name", className))
    }

    fun sendDownloadServiceInitError(t: Throwable) {
        // A throwable without a localized message is sent with an empty value.
        tracker.sendAction(DOWNLOAD_SERVICE_ERROR, Attribute("throwable", t.localizedMessage?: ""))
    }

    /**
     * Looked up on the first metric call, not at construction.
     */
    private val performanceTracker: PerformanceManager by lazy {
        BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java)
    }

    fun startCreateScreenEvent(screenName: String) {
        performanceTracker.startEvent(Metric(screenName, "create_screen"))
    }

    fun stopCreateScreenEvent(screenName: String) {
        performanceTracker.stopEvent(Metric(screenName, "create_screen"))
    }

    fun startContentShowedEvent(screenName: String) {
        performanceTracker.startEvent(Metric(screenName, "content_showed"))
    }

    fun stopContentShowedEvent(screenName: String) {
        performanceTracker.stopEvent(Metric(screenName, "content_showed"))
    }

    fun startActualContentShowedEvent(screenName: String) {
        // The actual-content pair is labelled content_updated, not content_showed.
        performanceTracker.startEvent(Metric(screenName, "content_updated"))
    }

    fun stopActualContentShowedEvent(screenName: String) {
        performanceTracker.stopEvent(Metric(screenName, "content_updated"))
    }

    fun sendCertificateShareEvent() {
        tracker.sendAction("certificate_share_btn")
    }

    fun decryptFailedEvent(t: Throwable) {
        // Uses message rather than localizedMessage, and sends an empty value when it is absent.
        tracker.sendAction("decrypt_failed", Attribute("message", t.message ?: ""))
    }

    fun encryptFailedEvent(t: Throwable) {
        tracker.sendAction("encrypt_failed", Attribute("message", t.message ?: ""))
    }

}
