package com.elberex.mobileservice.gms

import com.elberex.core.app.BaseApp
import com.elberex.core.services.ServiceMessageHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives what Firebase Cloud Messaging delivers and hands it to the app's handler: a new push
 * token, and each push with its send time and data.
 */
class ElberexMessagingService : FirebaseMessagingService() {

    private val handler: ServiceMessageHandler
        get() = BaseApp.getApplication().assembly.getInstance(ServiceMessageHandler::class.java)

    override fun onNewToken(token: String) {
        handler.onTokenUpdate(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        handler.onMessageReceived(message.sentTime, message.data)
    }
}
