/*
 * Removes the chat's system notification for a conversation, using the conversation id as the
 * notification tag and one shared id.
 */
package io.jaldafen.android.presentation.mvp.notifications

import android.app.NotificationManager
import android.content.Context
import io.jaldafen.android.lib.CarrotLib

/**
 * The chat's system notifications, one per conversation (tagged with the conversation id).
 */
class NotificationCenter private constructor() {

    fun clearNotifications(conversationId: String) {
        val manager = CarrotLib.libComponents.context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels only the notification posted with this tag and NOTIFICATION_ID, so other
        // conversations' notifications stay.
        manager.cancel(conversationId, NOTIFICATION_ID)
    }

    companion object {
        const val NOTIFICATION_ID = 7401

        private val instance = NotificationCenter()

        @JvmStatic
        fun getInstance(): NotificationCenter = instance
    }
}
