package com.elberex.tasks.screens.process

import com.elberex.commonresources.data.api.Image
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.screens.process.dialogs.TaskAboutDialog

/**
 * Brings the "about the task" sheet back when the user returns from its full-size image, then
 * leaves the screen.
 */
internal class TaskAboutImageListener(
    private val screen: TaskProcessScreen,
    private val task: TaskModel
) : Screen.LifecycleListener {

    override fun onShowed() {
        screen.removeLifecycleListener(this)
        screen.showDialog(
            TaskAboutDialog(task.description, task.image) { image ->
                screen.navigate(BaseRouter.toFullImageScreen(Image(image.origin?.url.orEmpty())))
                screen.addLifecycleListener(TaskAboutImageListener(screen, task))
            }
        )
    }
}
