/*
 * Sends analytics actions through an AnalyticManager taken from the application's assembly. Each
 * method sends one fixed action name, and only sendTaskDraft adds attributes, turning its ids and
 * createdAt into strings: createdAt 1700000000 becomes "1700000000".
 */
package com.elberex.tasks.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the tasks module.
 */
@Singleton
class TasksAnalyticService @Inject constructor() {

    /**
     * The lookup is lazy, so it runs on the first send rather than at injection, and calls
     * BaseApp.getApplication() at that moment. Every later send reuses the same manager.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    /**
     * Action names go out exactly as written here, so renaming one changes the event that gets
     * reported.
     */
    fun sendTasksOpenEvent() = tracker.sendAction("tasks_open")

    fun sendHistoryAnswersOpenEvent() = tracker.sendAction("tasks_history_answers_open")

    fun sendTaskDetailsOpenEvent() = tracker.sendAction("task_details_open")

    fun sendTasksExpiredLimitOpenEvent() = tracker.sendAction("tasks_expired_limit_open")

    fun sendActionFilterFromTaskList() = tracker.sendAction("task_list_filter")

    fun sendActionFilterFromHistoryList() = tracker.sendAction("task_history_filter")

    fun sendActionClickOnContinueBtn() = tracker.sendAction("task_draft_continue_click")

    fun sendActionClickOnRestartBtn() = tracker.sendAction("task_draft_restart_click")

    fun sendActionDraftCreated() = tracker.sendAction("task_draft_created")

    fun sendActionExpandAnswerCommentEvent() = tracker.sendAction("task_answer_comment_expand")

    fun sendActionCollapseAnswerCommentEvent() = tracker.sendAction("task_answer_comment_collapse")

    fun sendRunTaskAgainEvent() = tracker.sendAction("task_run_again")

    fun sendScanOpenClickEvent() = tracker.sendAction("task_scan_open")

    fun sendScanSuccessEvent() = tracker.sendAction("task_scan_success")

    fun sendShareClick() = tracker.sendAction("task_share_click")

    fun sendTaskAddToFavoriteAction() = tracker.sendAction("task_favorite_click")

    fun sendTaskDeleted() = tracker.sendAction("task_deleted")

    /** A draft that was kept, with its task and when it was made (epoch seconds). */
    fun sendTaskDraft(taskId: Int, draftId: Int, createdAt: Long) = tracker.sendAction(
        "task_draft",
        Attribute("task_id", taskId.toString()),
        Attribute("draft_id", draftId.toString()),
        Attribute("created_at", createdAt.toString())
    )
}
