/*
 * Decides whether a task's info control is shown and, when it is tapped, opens a dialog with the
 * task description and image, from which the image can be opened full screen.
 */
package com.elberex.tasks.screens.process

import android.view.View
import android.widget.TextView

import com.elberex.commonresources.data.api.Image
import com.elberex.core.isEllipsized
import com.elberex.core.screens.BaseRouter
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.process.dialogs.TaskAboutDialog

internal suspend fun TaskProcessScreen.bindTaskDescription(
    description: TextView,
    task: TaskModel,
    infoLayout: View
) {
    // The info control appears only when there is more to see than the text shows: the description
    // is cut off, or the task has an image.
    if (isEllipsized(description) || task.image != null) {
        infoLayout.visibility = View.VISIBLE
        infoLayout.setOnClickListener {
            onTaskAboutClick(task)
        }
    } else {
        infoLayout.visibility = View.GONE
    }
}

private fun TaskProcessScreen.onTaskAboutClick(task: TaskModel) {
    showDialog(
        TaskAboutDialog(
            task.description,
            task.image
        ) { image ->
            navigate(
                BaseRouter.toFullImageScreen(
                    Image(image.origin.url)
                )
            )

            // After navigating to the full image, a lifecycle listener is registered on this
            // screen for the same task.
            addLifecycleListener(TaskAboutImageListener(screen = this, task = task))
        }
    )
}
