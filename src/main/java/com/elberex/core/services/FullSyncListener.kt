package com.elberex.core.services

/**
 * Told how a full synchronization of the modules ended.
 */
interface FullSyncListener {
    fun onSyncFinished()
    fun onSyncNotNeeded()
    fun onSyncFailed()
    fun onSyncError()
}
