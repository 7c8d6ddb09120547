package com.elberex.tasks.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * Segments of the tasks module's internal links: `tasks/{module}/tasks[/{taskId}]` for the tasks
 * tab (and a task's process screen), `tasks/{module}/history[/{answerId}]` for the answers history
 * (and an answer's details).
 */
object WebUrlConsts : BaseWebUrlConsts() {
    const val SEGMENT_TASKS = "tasks"
    const val SEGMENT_HISTORY = "history"

    enum class Tab(val segment: String) {
        TASKS(SEGMENT_TASKS),
        HISTORY(SEGMENT_HISTORY);

        companion object {
            fun of(segment: String?): Tab? = values().firstOrNull { it.segment == segment }
        }
    }
}
