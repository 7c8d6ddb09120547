package com.elberex.core.services

/**
 * Handles what the push service delivers: a new push token, and a message (its send time and
 * data).
 */
interface ServiceMessageHandler {
    fun onTokenUpdate(token: String)
    fun onMessageReceived(sentTime: Long, data: Map<String, String>)
}
