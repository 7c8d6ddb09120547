package com.elberex.core.services.synchronization.fsm

/**
 * Runs a synchronization pass (send, then receive) on the calling thread, one at a time, telling a
 * listener each state it passes. A failing step ends the pass, which goes back to WAITING.
 */
class SyncFsm<S>(private val handler: SyncFsmHandler<S>) {

    @Volatile
    var currentState: SyncFsmState = SyncFsmState.WAITING
        private set

    @Volatile
    private var stateChangeListener: ((S?, SyncFsmState) -> Unit)? = null

    fun setStateChangeListener(listener: ((S?, SyncFsmState) -> Unit)?) {
        stateChangeListener = listener
    }

    fun process() {
        synchronized(this) {
            if (currentState != SyncFsmState.WAITING) return
            currentState = SyncFsmState.SENDING
        }
        var state: S? = null
        try {
            state = handler.initialState()
            changeState(state, SyncFsmState.SENDING)
            state = handler.send(state)
            changeState(state, SyncFsmState.RECEIVING)
            state = handler.receive(state)
            changeState(state, SyncFsmState.WAITING)
            handler.onComplete(state)
        } catch (e: Exception) {
            changeState(state, SyncFsmState.WAITING)
            handler.onError(e)
        }
    }

    private fun changeState(state: S?, newState: SyncFsmState) {
        currentState = newState
        stateChangeListener?.invoke(state, newState)
    }
}
