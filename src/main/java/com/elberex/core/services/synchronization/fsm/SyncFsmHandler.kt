package com.elberex.core.services.synchronization.fsm

/**
 * The work of one synchronization pass, run by SyncFsm step by step. Each step gets the state left by the one before.
 */
interface SyncFsmHandler<S> {
    fun initialState(): S

    /** Sends what changed locally. */
    fun send(state: S): S

    /** Loads and stores the server's data. */
    fun receive(state: S): S

    fun onComplete(state: S)

    fun onError(error: Exception)
}
