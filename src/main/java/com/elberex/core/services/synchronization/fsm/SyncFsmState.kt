package com.elberex.core.services.synchronization.fsm

/** Where a synchronization pass is: idle, sending local changes, or receiving the server's data. */
enum class SyncFsmState {
    WAITING,
    SENDING,
    RECEIVING
}
