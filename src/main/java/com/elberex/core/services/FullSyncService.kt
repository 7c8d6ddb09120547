package com.elberex.core.services

/**
 * Runs a full synchronization of every available module and tells its listeners the outcome.
 */
interface FullSyncService {
    fun sync()
    fun addListener(listener: FullSyncListener)
    fun removeListener(listener: FullSyncListener)
}
