/*
 * Receives each RemoveCommentItem the view model emits and passes its answer and comment ids,
 * together with the list this collector was built for, to the screen's removeComment, which edits
 * and rebinds the matching row.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.FlowCollector

internal class RemoveCommentCollector(
    private val screen: TaskDetailsScreen,
    private val recyclerView: RecyclerView
) : FlowCollector<TaskDetailViewModel.RemoveCommentItem> {

    override suspend fun emit(value: TaskDetailViewModel.RemoveCommentItem) {
        with(screen) {
            removeComment(
                recyclerView = recyclerView,
                answerId = value.answerId,
                commentId = value.commentId
            )
        }
    }
}
