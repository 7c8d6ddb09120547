/*
 * Puts the task screen into its nothing-here state: the toolbar shows the error title and loses
 * its menu items, the empty frame switches to its list state and the field list is emptied.
 */
package com.elberex.tasks.screens.process

import androidx.appcompat.widget.Toolbar

import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.tasks.R
import com.elberex.tasks.screens.process.adapter.TaskFieldsAdapter

// Resets the screen when loading the task fails.
internal fun showEmptyState(
    toolbar: Toolbar,
    screen: TaskProcessScreen,
    emptyFrameView: EmptyFrameView,
    fieldsAdapter: TaskFieldsAdapter
) {
    toolbar.title = screen.context.getString(R.string.common_nothing_here_error_text)
    toolbar.menu.clear()
    emptyFrameView.setState(EmptyFrameView.State.List)
    fieldsAdapter.setItems(emptyList())
}
