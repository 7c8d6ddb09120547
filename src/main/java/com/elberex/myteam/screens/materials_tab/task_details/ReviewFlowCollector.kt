/*
 * Reloads the task on the view model's review flow. Each true value calls request again with the
 * screen's current arguments. False values are ignored, and so are screens whose arguments are not
 * Arguments, since this collector returns without requesting.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import kotlinx.coroutines.flow.FlowCollector

internal class ReviewFlowCollector(
    private val screen: TaskDetailsScreen
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            with(screen) {
                val arguments = arguments as? TaskDetailsScreen.Arguments ?: return
                viewModel.request(
                    contentType = arguments.contentType,
                    materialId = arguments.materialId,
                    attemptId = arguments.attemptId,
                    userId = arguments.userId,
                    parentId = arguments.parentId
                )
            }
        }
    }

}
