package com.elberex.core.services.synchronization

/**
 * Told when an update of a module's data ends, or fails.
 */
interface UpdateListener {
    fun onEndUpdate()
    fun onError(error: Exception)
}
