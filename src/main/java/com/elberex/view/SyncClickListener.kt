package com.elberex.view

/**
 * Told when the user taps the side menu's "sync again" widget (shown after a failed full sync).
 */
interface SyncClickListener {
    fun onSyncClick()
}
