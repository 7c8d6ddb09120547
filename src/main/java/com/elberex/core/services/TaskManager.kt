/*
 * Runs queued tasks one at a time on the main dispatcher, taking scopes in sorted key order and,
 * within a scope, higher priority first; the loop waits for each task's complete callback before
 * polling the next.
 */
package com.elberex.core.services

import java.util.LinkedList
import java.util.SortedMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

public class TaskManager : CoroutineScope {

    /**
     * SupervisorJob survives cancelChildren, so later launches still work.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private val queue: SortedMap<Scope, LinkedList<Task>> = sortedMapOf()
    private var currentTask: Task? = null
    private var job: Job? = null
    private var running = false

    /**
     * Counts scopes that hold a list, not individual tasks.
     */
    public fun taskCount(): Int = queue.size

    public fun remove(scope: Scope, id: Int) {
        currentTask?.let {
            if (it.id == id) {
                cancel()
            }
        }

        queue[scope]?.removeAll { it.id == id }
    }

    public fun add(task: Task) {

        // Only non-negative ids replace an earlier task with the same id in the same scope.
        if (task.id >= 0) {
            remove(task.scope, task.id)
        }

        val list = queue.getOrPut(task.scope) {
            LinkedList()
        }

        list.add(task)

        if (list.size > 1) {
            // The sort is stable, so equal priorities keep insertion order, and priorities 1, 5, 3
            // run as 5, 3, 1.
            list.sortByDescending { it.priority }
        }

        if (running) {
            return
        }

        running = true
        run()
    }

    public fun cancel() {
        coroutineContext.cancelChildren()
        currentTask = null
        running = false
    }

    public fun run() {
        val previousJob = job
        job = launch(coroutineContext) {
            // Waiting for the old loop to finish keeps two loops from polling the queue at once.
            previousJob?.cancelAndJoin()
            executeQueue()
        }
    }


    public fun newTask() = Task(this)

    private suspend fun executeQueue() {
        while (queue.isNotEmpty()) {
            val scope = queue.firstKey()
            val deferred = CompletableDeferred<Unit>()

            val list = queue[scope]
            val task = list?.poll()

            if (task == null) {
                // a scope without pending tasks would otherwise stay first forever
                queue.remove(scope)
                continue
            }

            // Dropping the emptied scope lets firstKey move on to the next scope.
            if (queue[scope]?.isEmpty() == true) {
                queue.remove(scope)
            }

            running = true
            currentTask = task
            try {
                task.execute(object : CompletableTask {
                    override fun complete() {
                        deferred.complete(Unit)
                    }
                })
                // Suspends until the task calls complete; a task that never does holds up the
                // whole queue.
                deferred.await()
            } catch (e: Exception) {
                // Rethrowing lets cancelChildren stop the loop; other failures are printed and the
                // next task runs.
                if (e is CancellationException) throw e
                e.printStackTrace()
            }
        }
        running = false
        currentTask = null
    }

}
