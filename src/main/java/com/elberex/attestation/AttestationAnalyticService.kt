/*
 * Sends fixed action names of the evaluations module to the app's analytics manager. Each method
 * sends exactly one name and takes no parameters. The manager is resolved lazily, so the first
 * send looks it up in the app's assembly, which must be available by then.
 */
package com.elberex.attestation

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the evaluations module: tests, surveys and competency tests.
 */
@Singleton
class AttestationAnalyticService @Inject constructor() {

    /**
     * The tracker is resolved on first use rather than at injection, so constructing the service
     * does not touch the assembly.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendCompetencyTestBreakEvent() {
        // The action names are fixed strings sent as they are, so changing one changes the action
        // name that gets recorded.
        tracker.sendAction("competency_test_break")
    }

    fun sendCompetencyTestCompletedEvent() {
        tracker.sendAction("competency_test_completed")
    }

    fun sendCompetencyTestDetailsOpenEvent() {
        tracker.sendAction("competency_test_details_open")
    }

    fun sendCompetencyTestInterruptEvent() {
        tracker.sendAction("competency_test_interrupt")
    }

    fun sendCompetencyTestOpenEvent() {
        tracker.sendAction("competency_test_open")
    }

    fun sendCompetencyTestTimeLeftEvent() {
        tracker.sendAction("competency_test_time_left")
    }

    /**
     * Interview break is reported under an interview_ name, while survey completion below uses a
     * survey_ name.
     */
    fun sendInterviewBreakClickEvent() {
        tracker.sendAction("interview_break_click")
    }

    fun sendProfTestEmptyQuestionsOrAnswersEvent() {
        tracker.sendAction("prof_test_empty_questions_or_answers")
    }

    fun sendProfTestLoadNoQuestionsOrAnswersEvent() {
        tracker.sendAction("prof_test_load_no_questions_or_answers")
    }

    fun sendSurveyCompleteClickEvent() {
        tracker.sendAction("survey_complete_click")
    }

    fun sendTestBreakClickEvent() {
        tracker.sendAction("test_break_click")
    }

    fun sendTestCompleteClickEvent() {
        tracker.sendAction("test_complete_click")
    }

    fun sendTestDetailsClickEvent() {
        tracker.sendAction("test_details_click")
    }

    fun sendTestEmptyQuestionsOrAnswersEvent() {
        tracker.sendAction("test_empty_questions_or_answers")
    }

    fun sendTestInterruptEvent() {
        tracker.sendAction("test_interrupt")
    }

    fun sendTestLoadNoQuestionsOrAnswersEvent() {
        tracker.sendAction("test_load_no_questions_or_answers")
    }
}
