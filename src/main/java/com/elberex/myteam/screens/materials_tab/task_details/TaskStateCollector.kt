/*
 * Collects the task answer's result flow and switches the screen between the loading, error and
 * content states. On success it fills the rows, sets the toolbar title to the user's name and
 * stores on the screen whether the answer waits for a check, which also decides whether the review
 * buttons show.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.gone
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.myteam.screens.materials_tab.task_details.adapter.TaskDetailsAdapter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the state of the task answer: the loading view, the error view, or the rows. The review
 * buttons are shown only while the answer waits for a check.
 */
internal class TaskStateCollector(
    private val emptyView: EmptyFrameView,
    private val recyclerView: RecyclerView,
    private val adapter: TaskDetailsAdapter,
    private val screen: TaskDetailsScreen,
    private val toolbar: ElberexToolbar,
    private val reviewBtnContainer: View
) : FlowCollector<TaskDetailViewModel.Result> {

    /**
     * Loading and error both hide the review buttons, so they never show over those states.
     */
    override suspend fun emit(value: TaskDetailViewModel.Result) {
        when (value) {
            is TaskDetailViewModel.Result.Loading -> {
                reviewBtnContainer.gone()
                emptyView.setState(EmptyFrameView.State.Loading)
            }
            is TaskDetailViewModel.Result.Error -> {
                reviewBtnContainer.gone()
                emptyView.setState(EmptyFrameView.State.Network)
            }
            is TaskDetailViewModel.Result.Success -> {
                // Without a user the toolbar keeps its previous title.
                value.user?.let { toolbar.title = it.name }
                adapter.setItems(value.items)
                recyclerView.visible()
                emptyView.setState(EmptyFrameView.State.Content)
                // The flag is stored on the screen as well as used here; a null status or any
                // status other than "checking" gives false.
                screen.isShowCheckContainer = value.status?.status == STATUS_CHECKING
                if (screen.isShowCheckContainer) reviewBtnContainer.visible() else reviewBtnContainer.gone()
            }
        }
    }

    private companion object {
        const val STATUS_CHECKING = "checking"
    }
}
