/*
 * Joins the history presenter, view and interactor into one screen and, as a pager toolbar
 * listener, rebuilds the tasks menu for this page. The menu is cleared, inflated and handed to the
 * view for the filter click handler, then the filter item's visibility is synced.
 */
package com.elberex.tasks.screens.history_tasks

import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.Screen
import com.elberex.tasks.R_2
import com.elberex.tasks.TasksRouter

import javax.inject.Inject

class HistoryTasksScreen @Inject constructor(
        presenter: HistoryTasksPresenter,
        view: HistoryTasksView,
        interactor: HistoryTasksInteractor
) : Screen<TasksRouter, HistoryTasksPresenter, HistoryTasksView, HistoryTasksInteractor, HistoryTasksArguments>(presenter, view, interactor),
        ElberexPagerScreen.ToolbarListener {

    override fun updateToolbar(toolbar: ElberexToolbar) {
        toolbar.menu.clear()
        toolbar.inflateMenu(R_2.menu.menu_tasks)
        view.setMenu(toolbar.menu)
        view.invalidateFilterState()
    }
}
