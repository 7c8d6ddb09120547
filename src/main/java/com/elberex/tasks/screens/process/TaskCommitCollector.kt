/*
 * Decides how the task screen is left each time the view model emits a commit. An offline send
 * shows the offline-save dialog, a commit with no changes or no entered input leaves at once, and
 * any other commit asks whether to keep the draft. Each branch sets canGoBack to true just before
 * onBackClick. TaskDetailsCollector sets that flag to false while a task is in progress.
 */
package com.elberex.tasks.screens.process

import com.elberex.common_utils.notification.Message
import com.elberex.tasks.R
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter
import com.elberex.tasks.screens.process.dialogs.TaskDraftOfflineSaveDialog
import com.elberex.tasks.screens.process.dialogs.TaskDraftSaveDialog

import kotlinx.coroutines.flow.FlowCollector

internal class TaskCommitCollector(
    private val fieldsAdapter: TaskFieldsAdapter,
    private val screen: TaskProcessScreen
) : FlowCollector<TaskProcessViewModel.Commit> {
    override suspend fun emit(value: TaskProcessViewModel.Commit) {
        val hasInput = fieldsAdapter.hasInput()
        when {
            // The offline check comes first, so it wins even when the change list is empty or
            // nothing was entered.
            value.reason is TaskProcessViewModel.Commit.Reason.SendOffline -> screen.showDialog(
                TaskDraftOfflineSaveDialog {
                    screen.showMessage(Message.Resource(R.string.tasks_internet_connection_lost_hint))
                    screen.canGoBack = true
                    screen.onBackClick()
                }
            )
            // Without input, the draft is deleted before leaving. With input but an empty change
            // list, the draft is kept and no dialog is shown.
            value.changes.isEmpty() || !hasInput -> {
                if (!hasInput)
                    screen.viewModel.onDeleteDraftClick()
                screen.canGoBack = true
                screen.onBackClick()
            }
            else -> screen.showDialog(
                TaskDraftSaveDialog { save ->
                    if (!save)
                        screen.viewModel.onDeleteDraftClick()
                    else
                        screen.analyticService.sendActionDraftCreated()
                    screen.canGoBack = true
                    screen.onBackClick()
                }
            )
        }
    }
}
