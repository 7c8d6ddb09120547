/*
 * Renders each TaskDetailsUiModel on the task screen according to its state. Process fills the
 * field list, the header and the earlier answers, and stops the screen from going back freely. The
 * header shows either the review status or the task description with drafts. Sent and Limit clear
 * the field list, draw a completion or limit-reached view in the empty frame, and allow going
 * back.
 */
package com.elberex.tasks.screens.process

import android.view.View

import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.common_utils.notification.Message
import com.elberex.tasks.R
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

import kotlinx.coroutines.flow.FlowCollector

internal class TaskDetailsCollector(
    private val submitButton: View,
    private val fieldsAdapter: TaskFieldsAdapter,
    private val descriptionAdapter: OneViewAdapter,
    private val screen: TaskProcessScreen,
    private val emptyFrameView: EmptyFrameView
) : FlowCollector<TaskDetailsUiModel> {
    override suspend fun emit(model: TaskDetailsUiModel): Unit = with(model) {
        when (val state = model.state) {
            is TaskDetailsUiModel.State.Process -> {
                submitButton.isEnabled = true
                fieldsAdapter.setItems(task.fields)
                // When a review exists, its per-field reviews are keyed by field id; if two
                // reviews share an id, toMap keeps the last one.
                if (review != null) {
                    descriptionAdapter.setView(R.layout.item_task_status) { view ->
                        screen.updateReviewView(view, review)
                    }
                    fieldsAdapter.setReview(
                        review.fieldsReview.map { it.id to it }.toMap()
                    )
                } else {
                    descriptionAdapter.setView(R.layout.item_task_header) { view ->
                        screen.updateTaskDescriptionView(view, task)
                        screen.updateDraftsView(view, drafts)
                    }
                }
                // Saved answers are keyed by field id so the adapter can restore the input; with
                // no answers this passes an empty map.
                fieldsAdapter.setInput(
                    answers.map { it.field.id to it.input }.toMap()
                )
                screen.canGoBack = false
            }
            is TaskDetailsUiModel.State.Sent -> {
                screen.updateCompleteView(emptyFrameView, task.completion)
                fieldsAdapter.setItems(emptyList())
                fieldsAdapter.setInput(emptyMap())
                screen.canGoBack = true
            }
            is TaskDetailsUiModel.State.Limit -> {
                screen.analyticService.sendTasksExpiredLimitOpenEvent()
                screen.updateLimitReachedView(emptyFrameView, task.completion)
                emptyFrameView.setState(TaskProcessScreen.LimitReachedEmptyState)
                // Unlike Sent, Limit does not clear the input map, only the items.
                fieldsAdapter.setItems(emptyList())
                // The draft-saved message appears only when the limit state reports that the
                // answers were stored as a draft.
                if(state.storedAsDraft) screen.showMessage(Message.Resource(R.string.tasks_draft_saved))
                screen.canGoBack = true
            }

        }
    }
}
