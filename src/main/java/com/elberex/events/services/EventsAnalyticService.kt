/*
 * Sends user-action analytics for the events feature through a shared AnalyticManager. Each public
 * method forwards one fixed action name to that tracker and returns nothing. The name comes either
 * from a constant in the companion object or from an inline literal. This class only chooses
 * names; delivery and failure handling belong to the tracker.
 */
package com.elberex.events.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Singleton

@Singleton
class EventsAnalyticService {

    /**
     * Resolved once, when the singleton is constructed, from the application's assembly, so the
     * application must be initialised before the first instance is created.
     */
    private val tracker = BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)

    fun sendEventOpenEvent() {
        tracker.sendAction(OPEN_EVENT)
    }

    fun sendSearchClickEvent() {
        tracker.sendAction(SEARCH)
    }

    fun sendPdfOpenEvent() {
        tracker.sendAction(OPEN_PDF)
    }

    fun sendParticipateClickEvent() {
        tracker.sendAction(PARTICIPATE)
    }

    fun sendCancelParticipationClickEvent() {
        tracker.sendAction(CANCEL_PARTICIPATION)
    }

    fun sendAddToCalendarClickEvent() {
        tracker.sendAction(ADD_TO_CALENDAR)
    }

    fun sendZoomLinkClickEvent() {
        tracker.sendAction(EVENTS_ZOOM_OPEN_BTN)
    }

    fun sendZoomOrganizerStartEvent() {
        tracker.sendAction(EVENTS_ZOOM_ORGANIZER_START_BTN)
    }

    fun sendMaterialPdfShareEvent() {
        tracker.sendAction(INFO_MATERIAL_PDF_SHARE_BTN)
    }

    fun sendAddToFavoriteEvent() {
        tracker.sendAction(EVENTS_ADD_TO_FAVORITE_BTN)
    }

    /**
     * From here on the action names are inline literals rather than companion constants, so other
     * code cannot refer to them by name.
     */
    fun sendShareClick() {
        tracker.sendAction("events_item_share_btn")
    }

    fun sendTabAvailableClick() {
        tracker.sendAction("events_open_available_tab_btn")
    }

    fun sendTabAssignedClick() {
        tracker.sendAction("events_open_participate_tab_btn")
    }

    fun sendTabCompletedClick() {
        tracker.sendAction("events_open_completed_tab_btn")
    }

    fun sendFiltersClick() {
        tracker.sendAction("events_open_filters_tab_btn")
    }

    fun sendCalendarClick() {
        tracker.sendAction("calendar_opened_btn")
    }

    /**
     * The named companion's constants are public, so callers can refer to action names directly,
     * for example EventsAnalyticService.OPEN_EVENT.
     */
    companion object DiscoverAnalytic {

        const val OPEN_EVENT = "events_open_btn"
        const val SEARCH = "events_search_btn"
        const val OPEN_PDF = "events_pdf_open_btn"
        const val PARTICIPATE = "events_participate_btn"
        const val CANCEL_PARTICIPATION = "events_cancel_participation_btn"
        const val ADD_TO_CALENDAR = "events_add_to_calendar_total_btn"
        const val EVENTS_ZOOM_OPEN_BTN = "events_zoom_open_btn"
        const val EVENTS_ZOOM_ORGANIZER_START_BTN = "events_zoom_organizer_start_btn"
        const val INFO_MATERIAL_PDF_SHARE_BTN = "info_material_pdf_share_btn"
        const val EVENTS_ADD_TO_FAVORITE_BTN = "events_add_to_favorite_btn"
    }
}
