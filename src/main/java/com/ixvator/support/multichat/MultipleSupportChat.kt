package com.ixvator.support.multichat

import com.ixvator.carrot_chat.CarrotSettings
import com.ixvator.carrot_chat.DashlySettings
import com.ixvator.intercom_chat.IntercomSettings
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat_api.data.MultipleSupportSettings
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

/**
 * The app's support chat: runs the vendor that the company's settings name (Carrot, Dashly or
 * Intercom) and hands every call to it. Without settings there is no chat: pushes are not its,
 * the unread count is 0 and opening it fails with InitException.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MultipleSupportChat(
    private val carrot: SupportChat,
    private val dashly: SupportChat,
    private val intercom: SupportChat,
) : SupportChat {

    private val current = MutableStateFlow<SupportChat?>(null)
    private var notificationToken: String? = null
    private var showNotifications = true

    /**
     * The vendor in use is disposed, then the one the settings name is initialized with its own
     * settings and given the push token and notification visibility set so far.
     */
    override suspend fun initialize(settings: SupportChat.Settings?) {
        current.value?.dispose()
        current.value = null
        val (chat, vendorSettings) = when (settings) {
            null -> return
            is MultipleSupportSettings.Carrot ->
                carrot to CarrotSettings(settings.apiKey, settings.appId, settings.userAuthKey)
            is MultipleSupportSettings.Dashly ->
                dashly to DashlySettings(settings.apiKey, settings.appId, settings.userAuthKey)
            is MultipleSupportSettings.Intercom ->
                intercom to IntercomSettings(settings.apiKey, settings.appId)
            else -> throw IllegalArgumentException("unknown support chat settings $settings")
        }
        chat.initialize(vendorSettings)
        notificationToken?.let { chat.setNotificationToken(it) }
        chat.setShowNotifications(showNotifications)
        current.value = chat
    }

    override suspend fun setUser(user: SupportChat.User?) {
        current.value?.setUser(user)
    }

    override suspend fun dispose() {
        current.value?.dispose()
        current.value = null
    }

    override fun setNotificationToken(token: String) {
        notificationToken = token
        current.value?.setNotificationToken(token)
    }

    override fun handleNotificationMessage(data: Map<String, String>): Boolean =
        current.value?.handleNotificationMessage(data) ?: false

    override fun setShowNotifications(visible: Boolean) {
        showNotifications = visible
        current.value?.setShowNotifications(visible)
    }

    override val unreadCountFlow: Flow<Int> = current.flatMapLatest { it?.unreadCountFlow ?: flowOf(0) }

    override suspend fun openChat() {
        (current.value ?: throw SupportChat.InitException()).openChat()
    }

    override val isAvailableFlow: Flow<Boolean> = current.flatMapLatest { it?.isAvailableFlow ?: flowOf(false) }
}
