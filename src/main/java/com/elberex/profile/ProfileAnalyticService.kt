/*
 * Sends analytics actions for downloads, deletions, biometric and language settings, favorites,
 * dashboard widgets and banners. Every method forwards one fixed event name to AnalyticManager.
 * Some names are companion constants and others are inline string literals. The two banner events
 * also attach the banner id as a "banner_id" attribute.
 */
package com.elberex.profile

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute

import javax.inject.Singleton

@Singleton
public class ProfileAnalyticService {

    /**
     * Resolved once when the service is constructed, so the assembly must be able to supply
     * AnalyticManager at that point; every send call reuses it.
     */
    private val tracker: AnalyticManager = BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)

    /**
     * Uses the download button event, which is distinct from the immediate first-download event
     * below.
     */
    public fun sendStartDownloadProgramEvent() {
        tracker.sendAction(DOWNLOAD_LJ)
    }

    public fun sendImmediatlyDownloadProgramEvent() {
        tracker.sendAction("downloads_download_first_btn")
    }

    public fun sendResumeDownloadEvent() {
        tracker.sendAction("downloads_resume_btn")
    }

    public fun sendUpdateDownloadEvent() {
        tracker.sendAction("downloads_update_btn")
    }

    /**
     * Reports the retry button shown after a download error.
     */
    public fun sendTryAgainDownloadEvent() {
        tracker.sendAction("download_error_try_again_btn")
    }

    /**
     * Program deletion and info-material deletion are reported as separate events.
     */
    public fun sendDeleteProgramEvent() {
        tracker.sendAction(DELETE_LJ)
    }

    public fun sendDeleteInfoMaterialEvent() {
        tracker.sendAction(DELETE_INFO_MATERIAL)
    }

    /**
     * Enable and disable are separate event names, not one event with a state attribute.
     */
    public fun sendBiometricEnableEvent() {
        tracker.sendAction(BIOMETRIC_ENABLE)
    }

    public fun sendBiometricDisableEvent() {
        tracker.sendAction(BIOMETRIC_DISABLE)
    }

    public fun sendDeleteFromFavoriteEvent() {
        tracker.sendAction(FAVORITE_DELETED)
    }

    public fun sendStartFavoriteMaterialFromWidgetEvent() {
        tracker.sendAction(FAVORITE_TRANSITION_FROM_WIDGET)
    }

    /**
     * Fires when the favorites widget's name is tapped, as opposed to a material inside the
     * widget.
     */
    public fun sendStartFavoriteListFromWidgetNameEvent() {
        tracker.sendAction(FAVORITE_LIST_FROM_WIDGET)
    }

    public fun sendStartFavoriteScreenFromProfileBtnEvent() {
        tracker.sendAction(START_FAVORITE_LIST_FROM_BTN)
    }

    /**
     * Interface language and content language changes are tracked separately.
     */
    public fun sendSettingsChangeLanguageInterfaceEvent() {
        tracker.sendAction(SETTINGS_CHANGE_LANGUAGE_INTERFACE)
    }

    public fun sendSettingsChangeLanguageContentEvent() {
        tracker.sendAction(SETTINGS_CHANGE_LANGUAGE_CONTENT)
    }

    /**
     * The four dashboard events below use literal names rather than companion constants.
     */
    public fun sendProgramOpenEvent() {
        tracker.sendAction("dashboard_lj_view_btn")
    }

    public fun sendTrackOpenEvent() {
        tracker.sendAction("dashboard_lj_trajectory_btn")
    }

    public fun sendDeadlineOpenEvent() {
        tracker.sendAction("dashboard_with_the_data_of_passage_material_btn")
    }

    public fun sendMonthFocusOpenEvent() {
        tracker.sendAction("dashboard_focus_widget_material_btn")
    }

    /**
     * Passes bannerId through unchanged; BANNER_VIEW is sent for a tap on the banner itself and
     * BANNER_BTN for its button.
     */
    public fun sendOnBannerClickEvent(bannerId: String) {
        tracker.sendAction(BANNER_VIEW, Attribute("banner_id", bannerId))
    }

    public fun sendOnBannerBtnClickEvent(bannerId: String) {
        tracker.sendAction(BANNER_BTN, Attribute("banner_id", bannerId))
    }

    /**
     * The three pay-attention widget events each mark a different button on that widget.
     */
    public fun sendPayAttentionLearningDeadline() {
        tracker.sendAction("dashboard_pay_attention_widget_pass_until_tomorrow_btn")
    }

    public fun sendPayAttentionEventToday() {
        tracker.sendAction("dashboard_pay_attention_widget_pass_events_today_btn")
    }

    public fun sendPayAttentionEventAvailable() {
        tracker.sendAction("dashboard_pay_attention_widget_sign_up_btn")
    }

    /**
     * Public constants that other classes can reference as ProfileAnalyticService.DOWNLOAD_LJ and
     * similar.
     */
    companion object ProfileAnalytic {
        const val DOWNLOAD_LJ: String = "downloads_lj_download_btn"
        const val DELETE_LJ: String = "downloads_lj_delete_btn"
        const val DELETE_INFO_MATERIAL: String = "downloads_info_material_delete_btn"
        const val BIOMETRIC_ENABLE: String = "settings_biometric_login_enabled"
        const val BIOMETRIC_DISABLE: String = "settings_biometric_login_disabled"
        const val FAVORITE_DELETED: String = "favorite_delete_btn"
        const val FAVORITE_TRANSITION_FROM_WIDGET: String = "dashboard_favorite_material_btn"
        const val FAVORITE_LIST_FROM_WIDGET: String = "dashboard_favorite_name_btn"
        const val START_FAVORITE_LIST_FROM_BTN: String = "favorite_page_btn"
        const val SETTINGS_CHANGE_LANGUAGE_INTERFACE: String = "settings_change_language_interface"
        const val SETTINGS_CHANGE_LANGUAGE_CONTENT: String = "settings_change_language_content"
        const val BANNER_VIEW: String = "dashboard_banner_view"
        const val BANNER_BTN: String = "dashboard_banner_view_btn"
    }
}
