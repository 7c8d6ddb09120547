/*
 * Sends named analytics actions through AnalyticManager and starts and stops performance spans
 * through PerformanceManager, both taken from the app assembly on first use. Every span is named
 * by a Metric of a group and a metric name; a stop or cancel call names the same pair as its
 * start, and the cancel calls stop it with "cancelled" set to true. Material start events go
 * through sendStart, which sends content_id first (-1 when the id is null) and content_name next
 * (empty when null), then one attribute per value of the AnalyticData. AnalyticData carries those
 * values from screen to screen; the top-level with builds a new one from it and drops null values,
 * while the member with keeps them.
 */
package com.elberex.learningprograms.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import com.elberex.core.services.analytics.Metric
import com.elberex.core.services.analytics.PerformanceManager
import com.elberex.core.services.repository.Source
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events and performance spans of the learning items and learning programs screens.
 */
@Singleton
class LearningProgramsAnalyitcService @Inject constructor() {

    /**
     * Values gathered on the way to a material (the program, whether it was opened from a track
     * node, ...), sent with the material's start event.
     */
    class AnalyticData(values: Map<String, Any?> = emptyMap()) {
        /**
         * The given map is copied into a new mutable map, so set and remove change only this
         * object and never the caller's map.
         */
        private val values = values.toMutableMap()

        /**
         * A null value still adds the key: contains then reports true, and attributes sends it as
         * an empty string.
         */
        operator fun set(key: String, value: Any?) {
            values[key] = value
        }

        /**
         * Returns a read-only copy, so changing this data later does not change a map taken
         * earlier.
         */
        fun toMap(): Map<String, Any?> = values.toMap()

        operator fun contains(key: String): Boolean = values.containsKey(key)

        /**
         * Removing a missing key does nothing.
         */
        fun remove(key: String) {
            values.remove(key)
        }

        /** A copy with the pairs added. */
        fun with(vararg pairs: Pair<String, Any?>): AnalyticData = AnalyticData(values + pairs)

        /**
         * The array is built again on each read: every value goes through toString and null
         * becomes an empty string, e.g. "k" to 7 gives Attribute("k", "7"), in the order the keys
         * were first set.
         */
        val attributes: Array<Attribute>
            get() = values.map { Attribute(it.key, it.value?.toString().orEmpty()) }.toTypedArray()
    }

    /**
     * lazy defers the lookup until the first event is sent, so creating the service does not touch
     * the assembly.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    private val performance by lazy { BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java) }

    /**
     * The attributes are spread into sendAction's vararg, so an event with none sends only its
     * action name.
     */
    private fun send(action: String, vararg attributes: Attribute) = tracker.sendAction(action, *attributes)

    /** A material start: the material and the values gathered on the way to it. */
    private fun sendStart(action: String, id: Int?, name: String?, data: AnalyticData?) =
        send(
            action,
            Attribute("content_id", (id ?: -1).toString()),
            Attribute("content_name", name.orEmpty()),
            *(data?.attributes ?: emptyArray())
        )

    // Learning items list and tracks
    fun sendModuleOpenEvent() = send("lm_module_open")
    /**
     * The track and module events send the action name alone, with no attributes.
     */
    fun sendTrackOpenEvent() = send("lm_track_open")
    fun sendTrackOpenLockedEvent() = send("lm_track_open_locked")
    fun sendTrackOpenProgramEvent() = send("lm_track_open_program")
    fun sendTrackDescriptionEvent() = send("lm_track_description")
    fun sendTrackRatingEditEvent() = send("lm_track_rating_edit")
    fun sendTrackRatingSendEvent() = send("lm_track_rating_send")
    fun sendTrackRatingSendCommentEvent() = send("lm_track_rating_send_comment")

    /**
     * Start, stop and cancel here all name Metric("lm_track", "open_time"); cancel ends the span
     * with "cancelled" to true instead of leaving it open.
     */
    fun startTrackOpenTime() = performance.startEvent(Metric("lm_track", "open_time"))
    fun stopTrackOpenTime() = performance.stopEvent(Metric("lm_track", "open_time"))
    fun cancelTrackOpenTime() = performance.stopEvent(Metric("lm_track", "open_time"), "cancelled" to true)
    fun startTrackBackFromNodeTime() = performance.startEvent(Metric("lm_track", "back_from_node_time"))
    fun stopTrackBackFromNodeTime() = performance.stopEvent(Metric("lm_track", "back_from_node_time"))
    fun cancelTrackBackFromNodeTime() =
        performance.stopEvent(Metric("lm_track", "back_from_node_time"), "cancelled" to true)
    /**
     * The group is the caller's screenName, so each screen's first and second loading are separate
     * spans, and a stop must pass the same name as its start.
     */
    fun startTrackFirstLoading(screenName: String) = performance.startEvent(Metric(screenName, "first_loading"))
    fun stopTrackFirstLoading(screenName: String) = performance.stopEvent(Metric(screenName, "first_loading"))
    fun startTrackSecondLoading(screenName: String) = performance.startEvent(Metric(screenName, "second_loading"))
    fun stopTrackSecondLoading(screenName: String) = performance.stopEvent(Metric(screenName, "second_loading"))

    // Programs list
    fun sendProgramOpenEvent() = send("lp_program_open")
    fun sendLearningProgramAddToFavoriteAction() = send("lp_program_add_to_favorite")
    fun sendViewMoreClickEvent() = send("lp_view_more_click")
    fun sendSearchClickEvent() = send("lp_search_click")
    fun sendSearchTagClickEvent() = send("lp_search_tag_click")
    fun sendTagClickEvent() = send("lp_tag_click")
    fun sendTagMoreClickEvent() = send("lp_tag_more_click")
    fun sendTagCancelEvent() = send("lp_tag_cancel")
    fun sendFiltersChangeEvent() = send("lp_filters_change")
    fun sendSortChangeEvent() = send("lp_sort_change")
    /**
     * The error text is sent as given in the error attribute.
     */
    fun sendErrorLoadingPrograms(error: String) = send("lp_error_loading_programs", Attribute("error", error))
    fun sendErrorLoadingProgramsAndMaterials(error: String) =
        send("lp_error_loading_programs_and_materials", Attribute("error", error))

    // Program details
    fun sendProgramDescriptionClickEvent() = send("lp_program_description_click")
    fun sendProgramDownloadEvent() = send("lp_program_download")
    fun sendProgramDownloadImmediatelyEvent() = send("lp_program_download_immediately")
    fun sendProgramDeleteEvent() = send("lp_program_delete")
    fun sendShareClick() = send("lp_program_share")
    fun sendChangeRatingEvent() = send("lp_program_change_rating")
    fun sendAssessmentsAndReviewsOpenEvent() = send("lp_assessments_and_reviews_open")
    fun sendAlertOpenUnavailableMaterialEvent() = send("lp_alert_open_unavailable_material")
    fun sendUnsupportedMaterialTapEvent() = send("lp_unsupported_material_tap")
    /**
     * Unlike the tap event above, the click goes through sendStart and so carries the material and
     * the gathered values.
     */
    fun sendUnsupportedMaterialClickEvent(id: Int?, name: String?, data: AnalyticData?) =
        sendStart("lp_unsupported_material_click", id, name, data)
    fun sendLikeAppYesBtnAction() = send("lp_like_app_yes")
    fun sendLikeAppNoBtnAction() = send("lp_like_app_no")
    fun sendNotLikeAppToldBtnAction() = send("lp_not_like_app_told")
    fun sendNotLikeAppLaterBtnAction() = send("lp_not_like_app_later")

    // Materials
    fun sendDocumentOpenEvent() = send("lp_document_open")
    /**
     * Each material kind has a plain open event and a start event that carries the material id,
     * name and gathered values.
     */
    fun sendDocumentStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_document_start", id, name, data)
    fun sendPdfOpenEvent() = send("lp_pdf_open")
    fun sendPdfStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_pdf_start", id, name, data)
    fun sendLinkOpenEvent() = send("lp_link_open")
    fun sendLinkStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_link_start", id, name, data)
    fun sendHtmlOpenEvent() = send("lp_html_open")
    fun sendHtmlStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_html_start", id, name, data)
    fun sendScormOpenEvent() = send("lp_scorm_open")
    fun sendScormStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_scorm_start", id, name, data)
    fun sendLongreadOpenEvent() = send("lp_longread_open")
    fun sendLongreadStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_longread_start", id, name, data)

    // Tests
    fun sendTestOpenEvent() = send("lp_test_open")
    fun sendTestStartEvent(id: Int?, name: String?, data: AnalyticData?) = sendStart("lp_test_start", id, name, data)
    fun sendTestDetailsClickEvent() = send("lp_test_details_click")
    /**
     * content_id is sent as the given string, with no -1 default as in sendStart.
     */
    fun sendTestDetailsShowEvent(id: String) = send("lp_test_details_show", Attribute("content_id", id))
    fun sendTestIsCheckedAlertEvent() = send("lp_test_is_checked_alert")

    // Loading spans of a screen: first content, content from the server, and the categories
    fun startLoadContentScreenEvent(screenName: String) = performance.startEvent(Metric(screenName, "content_showed"))
    fun stopLoadContentScreenEvent(screenName: String) = performance.stopEvent(Metric(screenName, "content_showed"))
    fun startFirstLoadScreenEvent(screenName: String) = performance.startEvent(Metric(screenName, "first_load"))
    /**
     * The stop attaches the source's enum name, e.g. Source.DATABASE sends "DATABASE".
     */
    fun stopFirstLoadScreenEvent(screenName: String, source: Source) =
        performance.stopEvent(Metric(screenName, "first_load"), "source" to source.name)
    fun startSecondLoadScreenEvent(screenName: String) = performance.startEvent(Metric(screenName, "second_load"))
    fun stopSecondLoadScreenEvent(screenName: String) = performance.stopEvent(Metric(screenName, "second_load"))
    /**
     * This span has no stop of its own: checkpointMaterialsLoadEvent ends it and attaches the
     * source as a string.
     */
    fun startCategoriesLoadEvent() = performance.startEvent(Metric("lp_categories", "load"))
    fun checkpointMaterialsLoadEvent(source: String) =
        performance.stopEvent(Metric("lp_categories", "load"), "source" to source)
}

/** A copy of [data] (or new data) with these values added; null values are left out. */
fun with(data: LearningProgramsAnalyitcService.AnalyticData?, vararg pairs: Pair<String, Any?>): LearningProgramsAnalyitcService.AnalyticData =
    LearningProgramsAnalyitcService.AnalyticData(
        (data?.toMap() ?: emptyMap()) + pairs.filter { it.second != null }
    )
