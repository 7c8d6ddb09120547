package com.elberex.tasks.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * The tasks module on [tab], with the task (tasks tab) or the answer (history tab) [taskId] on top
 * of it when given. [isFullScreenOpening] opens the link over the current screen, [isRoot] clears
 * the stack; with neither the module opens as usual.
 */
class TasksFormatterArguments(
    moduleId: Int,
    val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.TASKS,
    val taskId: Int? = null,
    val isFullScreenOpening: Boolean = false,
    val isRoot: Boolean = false
) : RouterFormatterArguments(moduleId) {

    /** The form the profile router uses: the task as id, opened as a new stack when [isRoot]. */
    constructor(
        moduleId: Int,
        tab: WebUrlConsts.Tab,
        id: Int,
        isRoot: Boolean
    ) : this(moduleId, tab, taskId = id, isFullScreenOpening = false, isRoot = isRoot)
}
