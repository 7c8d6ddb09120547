package com.elberex.core.services.synchronization

import com.elberex.core.services.synchronization.tasks.Task
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the tasks of a synchronization one after another. A failing task is reported and the run
 * goes on with the next; one run at a time.
 */
@Singleton
class CoreSynchronizationService {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    fun isStarted(): Boolean = job?.isActive == true

    fun sync(tasks: List<Task<Boolean>>, listener: SyncProgressListener) {
        if (isStarted()) return
        job = scope.launch {
            var done = 0
            tasks.forEach { task ->
                try {
                    task.run()
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { listener.onError(e) }
                }
                done++
                withContext(Dispatchers.Main) { listener.onProgress(done, tasks.size) }
            }
            withContext(Dispatchers.Main) { listener.onComplete() }
        }
    }
}
