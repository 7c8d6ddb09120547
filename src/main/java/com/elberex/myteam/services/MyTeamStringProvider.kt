/*
 * Turns the my-team module's string and plural resources into finished texts for its lists,
 * widgets and reports. Each property getter and each method looks the resource up through the held
 * Context on every call, and nothing is cached. Date texts format a Unix-seconds value through a
 * TimeHandler that is resolved lazily from the application assembly. The status methods choose a
 * resource by value and fall back to a default text for anything else.
 */
package com.elberex.myteam.services

import com.elberex.commonresources.data.StatusMaterial
import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.services.time.TimeHandler
import com.elberex.learningprograms.data.api.response.EventListResponseDto.EventDto
import com.elberex.myteam.R

/**
 * The texts of the my-team lists, widgets and reports, from the module's resources.
 */
class MyTeamStringProvider(private val context: Context) {

    /**
     * This is resolved from the application assembly only when a date text is first built, so
     * creating the provider does not touch the assembly.
     */
    private val timeHandler by lazy {
        BaseApp.getApplication().getAssembly().getInstance(TimeHandler::class.java)
    }

    /**
     * Every getter below calls Context.getString on each read, so repeated reads repeat the
     * lookup.
     */
    val commentTitle: String
        get() = context.getString(R.string.myteam_comment_title_text)

    val commentHint: String
        get() = context.getString(R.string.myteam_comment_hint_text)

    val openQuestionText: String
        get() = context.getString(R.string.myteam_open_question_text)

    val multipleAnswersText: String
        get() = context.getString(R.string.myteam_multiple_answers_text)

    val oneAnswerText: String
        get() = context.getString(R.string.myteam_one_answer_text)

    val reportFilterTitleText: String
        @JvmName("reportFilterTitle")
        get() = context.getString(R.string.myteam_report_filter_title_text)

    /** The same as [reportFilterTitleText], for callers that call it as a getter. */
    fun getReportFilterTitleText(): String = reportFilterTitleText

    val managerWidgetTitle: String
        get() = context.getString(R.string.myteam_direct_manager_text)

    val teamReportsGroupTitle: String
        get() = context.getString(R.string.myteam_reports_title_text)

    val managersGroupTitle: String
        get() = context.getString(R.string.myteam_managers_group_title_text)

    val userNotActivityInList: String
        get() = context.getString(R.string.myteam_user_no_activity_text)

    /**
     * This uses the same resource as averageResultsTitle, so editing that string changes both
     * texts.
     */
    val reportTestsAveragePassingTitle: String
        get() = context.getString(R.string.myteam_reports_average_score_text)

    /**
     * This uses the same resource as userActivityString and as the fallback of getActiveUsers.
     */
    val reportUsersActivityTitle: String
        get() = context.getString(R.string.myteam_reports_user_activity_title_text)

    /**
     * This uses the same resource as materialsPassingGroupTitle.
     */
    val reportMaterialsPassingTitle: String
        get() = context.getString(R.string.myteam_reports_progress_title_text)

    val reportTestsAveragePassingDescription: String
        get() = context.getString(R.string.myteam_reports_average_score_description_text)

    val reportMaterialsPassingDescription: String
        get() = context.getString(R.string.myteam_reports_progress_all_materials_text)

    val learningProgramPassedText: String
        get() = context.getString(R.string.myteam_learning_program_passed_text)

    val userActivityString: String
        get() = context.getString(R.string.myteam_reports_user_activity_title_text)

    val materialsPassingGroupTitle: String
        get() = context.getString(R.string.myteam_reports_progress_title_text)

    val materialsPassingAll: String
        get() = context.getString(R.string.myteam_reports_all_materials_widget_text)

    val testResultsTitle: String
        get() = context.getString(R.string.myteam_reports_test_results_title_text)

    val averageResultsTitle: String
        get() = context.getString(R.string.myteam_reports_average_score_text)

    val teamResultsTitle: String
        get() = context.getString(R.string.myteam_reports_team_results_title_text)

    /**
     * The percent fills the resource's single integer argument, so 75 is formatted into the text
     * as 75.
     */
    fun getStringWithPercent(percent: Int): String =
        context.getString(R.string.myteam_percent_d_text, percent)

    fun getCheckingDescription(): String = context.getString(R.string.myteam_test_checking_text)

    /**
     * The arguments go in as current turn, then total, so (2, 5) reads as turn 2 of 5.
     */
    fun getTestDescription(currentTurn: Int, turnsCount: Int): String =
        context.getString(R.string.myteam_test_turns_d_of_d_text, currentTurn, turnsCount)

    /**
     * The questions count both picks the plural form under the locale's rules and is formatted
     * into it, so 1 and 5 can get different wordings.
     */
    fun getInterviewDescription(questions: Int): String =
        context.resources.getQuantityString(R.plurals.myteam_questions_d_text, questions, questions)

    /** Text of an event user status (EventDto.Status* values); empty for an unknown one. */
    fun getEventStatusDescription(status: Int?): String = when (status) {
        // A null status matches no branch and falls to the empty text.
        EventDto.StatusAvailable -> context.getString(R.string.myteam_events_participate_status_text)
        // Both the requested status and the wait-confirm status show the same
        // awaiting-confirmation text.
        EventDto.StatusRequested, EventDto.StatusWaitConfirm ->
            context.getString(R.string.myteam_events_awaiting_confirmation_status_text)
        EventDto.StatusConfirmed -> context.getString(R.string.myteam_events_enrolled_status_text)
        EventDto.StatusParticipated -> context.getString(R.string.myteam_events_participated_status_text)
        EventDto.StatusRejected -> context.getString(R.string.myteam_events_rejected_status_text)
        EventDto.StatusMissed -> context.getString(R.string.myteam_events_missed_status_text)
        else -> ""
    }

    /** [time] in Unix seconds. */
    fun getDateBestAttempt(time: Long): String =
        context.getString(R.string.myteam_best_attempt_s_text, timeHandler.getFormattedDate(time))

    /** [time] in Unix seconds. */
    fun getEventStartDate(time: Long): String =
        context.getString(R.string.myteam_event_start_s_text, timeHandler.getFormattedDate(time))

    /** A deadline as a number of days left. */
    fun getPassByDeadline(days: Long): String =
        context.resources.getQuantityString(R.plurals.myteam_pass_in_d_days_text, days.toInt(), days.toInt())

    /** A deadline as a formatted date. */
    fun getPassByDeadline(date: String): String = context.getString(R.string.myteam_pass_by_s_text, date)

    fun getPassedDeadline(): String = context.getString(R.string.myteam_passed_deadline_text)

    fun getNotPassedDeadline(): String = context.getString(R.string.myteam_not_passed_deadline_text)

    /**
     * The count picks the plural form and is also the number shown in it.
     */
    fun getUsersGroupTitle(count: Int): String =
        context.resources.getQuantityString(R.plurals.common_d_users_text, count, count)

    fun getManagerUserCount(count: Int): String =
        context.resources.getQuantityString(R.plurals.myteam_drilldown_teams_count_text, count, count)

    /**
     * The arguments go in as passed, then total, so (3, 10) puts 3 and then 10 into the text.
     */
    fun getUserMaterialProgressDescription(currentMaterials: Int, allMaterials: Int): String =
        context.getString(R.string.myteam_materials_d_of_d_passed_text, currentMaterials, allMaterials)

    /** Description of the activity report over [countDays] days; without a period, the plain title. */
    fun getActiveUsers(countDays: Int?): String = countDays?.let {
        // For countDays 7, the value 7 picks the plural form and fills its number. A null
        // countDays skips this branch and gives the plain activity report title.
        context.resources.getQuantityString(R.plurals.myteam_active_in_d_days_text, it, it)
    } ?: context.getString(R.string.myteam_reports_user_activity_title_text)

    /** Title of a group of materials in one status, with how many are in it ("Passed (3)"). */
    fun getMaterialStatusName(status: StatusMaterial, count: Int): String = context.getString(
        R.string.myteam_status_with_count_text,
        context.getString(
            when (status) {
                // For example, SUCCESS with count 3 wraps the passed text and 3 into the
                // status-with-count format. Any status other than SUCCESS or FAILURE gets the
                // not-started text.
                StatusMaterial.SUCCESS -> R.string.myteam_passed_course_status_text
                StatusMaterial.FAILURE -> R.string.myteam_failed_course_status_text
                else -> R.string.myteam_not_started_status_text
            }
        ),
        count
    )

    /** Title of a group of test answers in one status, with how many are in it. */
    fun getAnswerStatusName(status: StatusMaterial, count: Int): String = context.getString(
        R.string.myteam_status_with_count_text,
        context.getString(
            when (status) {
                // Any status other than SUCCESS or FAILURE shows the no-answer text, with the
                // count still attached.
                StatusMaterial.SUCCESS -> R.string.myteam_answer_correct_text
                StatusMaterial.FAILURE -> R.string.myteam_answer_wrong_text
                else -> R.string.myteam_answer_none_text
            }
        ),
        count
    )
}
