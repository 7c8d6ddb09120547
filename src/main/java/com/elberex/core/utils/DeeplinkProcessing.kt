package com.elberex.core.utils

import javax.inject.Singleton

/**
 * Whether a link is being opened right now (from the start of its routing to its screens being
 * built); meanwhile pop-ups such as the blocking message wait.
 */
@Singleton
class DeeplinkProcessing {

    @Volatile
    private var processing = false

    fun runDeeplinkProcessing() {
        processing = true
    }

    fun finishDeeplinkProcessing() {
        processing = false
    }

    fun isProcessing(): Boolean = processing
}
