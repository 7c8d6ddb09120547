package com.elberex.core.services.synchronization

/**
 * Told how far a synchronization run has got; every callback is optional.
 */
interface SyncProgressListener {
    /** [done] of [total] tasks have finished. */
    fun onProgress(done: Int, total: Int) {}
    fun onComplete() {}
    fun onError(error: Throwable) {}
}
