/*
 * Stand-in for the Intercom SDK's push client (a vendor host that isn't rebuilt): tells Intercom's
 * pushes by their "receiver" key, keeps the device token and the pushes handed to it.
 */
package io.intercom.android.sdk.push

import android.app.Application

class IntercomPushClient {
    fun isIntercomPush(message: Map<String, String>): Boolean = message["receiver"] == "intercom_sdk"

    fun handlePush(application: Application, message: Map<String, String>) {
        handled += message
    }

    fun sendTokenToIntercom(application: Application, token: String) {
        Companion.token = token
    }

    companion object {
        var token: String? = null
            private set
        val handled = mutableListOf<Map<String, String>>()
    }
}
