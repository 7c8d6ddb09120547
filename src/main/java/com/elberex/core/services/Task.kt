package com.elberex.core.services

/**
 * A unit of work for [TaskManager]: a non-negative [id] replaces a queued task with the same id
 * in its [scope]; higher [priority] runs first. [action] must call complete() when done.
 */
class Task(private val manager: TaskManager) {
    var id: Int = -1
    var scope: Scope = Scope.DEFAULT
    var priority: Int = 0
    var action: (CompletableTask) -> Unit = { it.complete() }

    fun execute(completable: CompletableTask) {
        action(completable)
    }

    /** Puts the task in the manager's queue. */
    fun start() {
        manager.add(this)
    }
}
