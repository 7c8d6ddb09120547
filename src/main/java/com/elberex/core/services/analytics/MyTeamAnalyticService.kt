/*
 * Sends my-team moments as fixed-name events to the AnalyticManager fetched lazily from the
 * application's assembly: reports, user filters, employees, task details, material lists and
 * badges. Most carry no attributes. Three carry a single "value" attribute. filter_click sends any
 * value as its text, with null as "". material_module_click and search_click send the given
 * content type string unchanged.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the my-team module.
 */
@Singleton
class MyTeamAnalyticService @Inject constructor() {

    /**
     * Looked up once at the first event and kept; the assembly must hold an AnalyticManager by
     * then.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }
    private val performance by lazy { BaseApp.getApplication().assembly.getInstance(PerformanceManager::class.java) }

    fun sendReportProgressLearningClickEvent() {
        tracker.sendAction("report_progress_learning_click")
    }

    fun sendReportActivityClickEvent() {
        tracker.sendAction("report_activity_click")
    }

    /**
     * The event name is lowercase, report_test_avg_click, whatever the method's spelling.
     */
    fun sendReportTestAVGClickEvent() {
        tracker.sendAction("report_test_avg_click")
    }

    fun sendReportTestTotalClickEvent() {
        tracker.sendAction("report_test_total_click")
    }

    fun sendUserFilterFormClickEvent() {
        tracker.sendAction("user_filter_form_click")
    }

    fun sendUserFilterGroupClickEvent() {
        tracker.sendAction("user_filter_group_click")
    }

    fun sendUserFilterSearchEvent() {
        tracker.sendAction("user_filter_search")
    }

    fun sendFilterEmployeeMaterialsChanged() {
        tracker.sendAction("filter_employee_materials_changed")
    }

    fun sendUsersTabOpenEvent() {
        tracker.sendAction("users_tab_open")
    }

    fun sendSearchEvent() {
        tracker.sendAction("search")
    }

    fun sendSubsidiaryManagerClickEvent() {
        tracker.sendAction("subsidiary_manager_click")
    }

    fun sendEmployeeOpenEvent() {
        tracker.sendAction("employee_open")
    }

    fun sendUserFilterClickEvent() {
        tracker.sendAction("user_filter_click")
    }

    /**
     * The three report filter events (activity, progress, avg score) differ only by name and carry
     * no filter values.
     */
    fun sendReportActivityFilterEvent() {
        tracker.sendAction("report_activity_filter")
    }

    fun sendReportProgressFilterEvent() {
        tracker.sendAction("report_progress_filter")
    }

    fun sendReportAvgScoreFilterEvent() {
        tracker.sendAction("report_avg_score_filter")
    }

    fun sendTaskDetailsOpenEvent() {
        tracker.sendAction("task_details_open")
    }

    fun sendTaskDetailsUserStatOpenEvent() {
        tracker.sendAction("task_details_user_stat_open")
    }

    fun sendTaskDetailsFileOpenEvent() {
        tracker.sendAction("task_details_file_open")
    }

    fun sendEmployeeTrackDetails() {
        tracker.sendAction("employee_track_details")
    }

    fun sendTaskDetailsUnavailableEvent() {
        tracker.sendAction("task_details_unavailable")
    }

    /**
     * For example, sendFilterClick(3) sends value "3" and sendFilterClick(null) sends value "".
     */
    fun sendFilterClick(value: Any?) {
        tracker.sendAction("filter_click", Attribute("value", value?.toString() ?: ""))
    }

    /**
     * contentType is non-null and goes out as the "value" attribute as it is.
     */
    fun sendMaterialModuleClick(contentType: String) {
        tracker.sendAction("material_module_click", Attribute("value", contentType))
    }

    /**
     * Uses the same "value" key as material_module_click; only the event name tells the two apart.
     */
    fun sendSearchClick(contentType: String) {
        tracker.sendAction("search_click", Attribute("value", contentType))
    }

    /**
     * The five material_list_material_* events differ only by material kind, so the caller chooses
     * the method matching the tapped item.
     */
    fun sendMaterialListMaterialLearningProgramClickEvent() {
        tracker.sendAction("material_list_material_learning_program_click")
    }

    fun sendMaterialListMaterialLearningTrackClickEvent() {
        tracker.sendAction("material_list_material_learning_track_click")
    }

    fun sendMaterialListMaterialTestClickEvent() {
        tracker.sendAction("material_list_material_test_click")
    }

    fun sendMaterialListMaterialEventClickEvent() {
        tracker.sendAction("material_list_material_event_click")
    }

    fun sendMaterialListMaterialInterviewClickEvent() {
        tracker.sendAction("material_list_material_interview_click")
    }

    fun sendAddEmployeeToFavoriteEvent() {
        tracker.sendAction("add_employee_to_favorite")
    }

    fun sendReportUserClickEvent() {
        tracker.sendAction("report_user_click")
    }

    fun sendReportMaterialClickEvent() {
        tracker.sendAction("report_material_click")
    }

    /**
     * Giving and cancelling each have a plain and a _hierarchy event; no attribute separates them,
     * only the method called.
     */
    fun sendGiveBadgeEvent() {
        tracker.sendAction("give_badge")
    }

    fun sendGiveBadgeHierarchyEvent() {
        tracker.sendAction("give_badge_hierarchy")
    }

    fun sendCancelBadgeEvent() {
        tracker.sendAction("cancel_badge")
    }

    fun sendCancelBadgeHierarchyEvent() {
        tracker.sendAction("cancel_badge_hierarchy")
    }
}
