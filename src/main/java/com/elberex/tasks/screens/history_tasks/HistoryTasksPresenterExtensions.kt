package com.elberex.tasks.screens.history_tasks

/** Redraws the answer at [position] of the list. */
internal fun HistoryTasksPresenter.refreshItem(position: Int) {
    view.adapter?.notifyItemChanged(position)
}
