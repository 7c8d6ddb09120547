package com.elberex.core.navigation

/**
 * Opens the blocking-message screen (when a blocking message is stored).
 */
interface BlockingMessageShowListener {
    fun startBlockingMessageScreen()
}
