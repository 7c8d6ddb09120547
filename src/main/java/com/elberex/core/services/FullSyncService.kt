package com.elberex.core.services

/**
 * Runs a full synchronization of every available module and tells its listeners the outcome.
 */
interface FullSyncService {
    fun sync()
    fun addListener(listener: FullSyncListener)
    fun removeListener(listener: FullSyncListener)

    /**
     * Tells the listener (with none, every listener) whether a sync is still owed: onSyncFailed
     * after a failed full sync, else onSyncNotNeeded.
     */
    fun refreshUpdateState(listener: FullSyncListener? = null)
}
