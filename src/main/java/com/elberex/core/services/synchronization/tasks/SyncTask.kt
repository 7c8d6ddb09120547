/*
 * Wraps a module's callback-based sync in a suspending call, so a run can wait on each module in
 * turn: the coroutine resumes with true when the listener reports the end, and throws the
 * listener's error otherwise.
 */
package com.elberex.core.services.synchronization.tasks

import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.core.services.synchronization.UpdateListener
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Synchronizes one module and waits until it reports the end.
 */
class SyncTask(private val synchronizable: Synchronizable) : Task<Boolean> {
    override suspend fun run(): Boolean = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            synchronizable.sync(object : UpdateListener {
                override fun onEndUpdate() {
                    // The isActive check ignores a second callback, or one after cancellation,
                    // since resuming a continuation twice throws.
                    if (continuation.isActive) continuation.resume(true)
                }

                override fun onError(error: Exception) {
                    if (continuation.isActive) continuation.resumeWithException(error)
                }
            })
        }
    }
}
