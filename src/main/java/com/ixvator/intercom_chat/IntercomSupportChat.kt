package com.ixvator.intercom_chat

import android.app.Application
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.properties
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.Registration
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The support chat on the Intercom SDK.
 */
class IntercomSupportChat(private val application: Application) : SupportChat {

    private val pushClient = IntercomPushClient()
    private val available = MutableStateFlow(false)
    private val unreadCount = MutableStateFlow(0)

    override suspend fun initialize(settings: SupportChat.Settings?) {
        dispose()
        if (settings == null) return
        settings as IntercomSettings
        Intercom.initialize(application, settings.apiKey, settings.appId)
        Intercom.client().addUnreadConversationCountListener { unreadCount.value = it }
        available.value = true
    }

    /**
     * Logs the user in (an anonymous one for null) in place of the previous one.
     */
    override suspend fun setUser(user: SupportChat.User?) {
        if (!available.value) return
        val client = Intercom.client()
        client.logout()
        if (user == null) {
            client.loginUnidentifiedUser()
            return
        }
        val attributes = UserAttributes.Builder().withName(user.name)
        user.properties(application).forEach { (key, value) -> attributes.withCustomAttribute(key, value) }
        client.loginIdentifiedUser(
            Registration.create().withUserId(user.id.toString()).withUserAttributes(attributes.build())
        )
    }

    override suspend fun dispose() {
        if (available.value) Intercom.client().logout()
        available.value = false
        unreadCount.value = 0
    }

    override fun setNotificationToken(token: String) {
        pushClient.sendTokenToIntercom(application, token)
    }

    override fun handleNotificationMessage(data: Map<String, String>): Boolean {
        if (!pushClient.isIntercomPush(data)) return false
        pushClient.handlePush(application, data)
        return true
    }

    override fun setShowNotifications(visible: Boolean) {
        if (!available.value) return
        Intercom.client().setInAppMessageVisibility(if (visible) Intercom.Visibility.VISIBLE else Intercom.Visibility.GONE)
    }

    override val unreadCountFlow: Flow<Int> = unreadCount

    override suspend fun openChat() {
        if (!available.value) throw SupportChat.InitException()
        Intercom.client().present()
    }

    override val isAvailableFlow: Flow<Boolean> = available
}
