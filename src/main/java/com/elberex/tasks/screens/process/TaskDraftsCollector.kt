/*
 * Decides how input starts once the drafts for a task are known. A null drafts object or an empty
 * list starts a fresh answer. One draft with multiple drafts disabled offers to continue it, and
 * any other case opens the draft selection dialog.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.screens.process.TaskProcessViewModel.Answer
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import com.elberex.tasks.screens.process.dialogs.TaskDraftContinueDialog

import kotlinx.coroutines.flow.FlowCollector

internal class TaskDraftsCollector(
    private val screen: TaskProcessScreen
) : FlowCollector<TaskDetailsUiModel.Drafts?> {
    override suspend fun emit(value: TaskDetailsUiModel.Drafts?) {
        when {
            value == null -> screen.viewModel.requestInput(Answer.New())
            value.items.isEmpty() -> screen.viewModel.requestInput(Answer.New())
            // Example: one draft with multiple drafts off shows the continue dialog; its first
            // action resumes that draft by id, and its second starts a new answer with true.
            value.items.size <= 1 && !value.multipleDraftIsEnabled ->
                screen.showDialog(
                    TaskDraftContinueDialog(
                        {
                            screen.viewModel.requestInput(Answer.Draft(value.items.first().id))
                        },
                        {
                            screen.viewModel.requestInput(Answer.New(true))
                        }
                    )
                )
            else -> screen.showSelectDraftDialog(value.items, null, value.multipleDraftIsEnabled)
        }
    }
}
