package com.elberex.core.services.synchronization

/**
 * An [UpdateListener] for callers that do not wait for the result.
 */
class EmptyUpdateListener : UpdateListener {
    override fun onEndUpdate() {}
    override fun onError(error: Exception) {}
}
