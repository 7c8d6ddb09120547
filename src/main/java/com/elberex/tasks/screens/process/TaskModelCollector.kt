/*
 * Applies each loaded TaskModel to the screen. The task name goes into the analytics data and the
 * toolbar title, and the favourite state is redrawn. The header and field list are filled only
 * while the task has not reached its limit.
 */
package com.elberex.tasks.screens.process

import androidx.appcompat.widget.Toolbar

import com.elberex.common.view.OneViewAdapter
import com.elberex.core.services.analytics.with
import com.elberex.tasks.R
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter

import kotlinx.coroutines.flow.FlowCollector

internal class TaskModelCollector(
    private val descriptionAdapter: OneViewAdapter,
    private val toolbar: Toolbar?,
    private val screen: TaskProcessScreen,
    private val fieldsAdapter: TaskFieldsAdapter
) : FlowCollector<TaskModel> {
    override suspend fun emit(model: TaskModel) {
        screen.analyticData = screen.analyticData.with("task_title" to model.name)
        toolbar?.title = model.name
        screen.updateIsFavorite(model.isFavorite, toolbar!!)
        if (!model.isLimitReached) {
            descriptionAdapter.setView(R.layout.item_task_header) { view ->
                screen.updateTaskDescriptionView(view, model)
                // The header is drawn here without drafts; TaskDetailsCollector draws the same
                // layout with drafts in the Process state.
                screen.updateDraftsView(view, null)
            }
            fieldsAdapter.setItems(model.fields)
        }
    }
}
