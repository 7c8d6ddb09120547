package com.ixvator.carrot_chat

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import app.conversations.loadConversations
import com.elberex.R
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.properties
import io.jaldafen.android.lib.CarrotLib
import io.jaldafen.android.lib.models.UserProperty
import io.jaldafen.android.lib.network.responses.auth.AuthData
import io.jaldafen.android.presentation.chat.ChatActivity
import io.jaldafen.android.presentation.mvp.notifications.NotificationCenter
import io.reactivex.Observable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import stores.ConversationStore

/**
 * The support chat on the Carrot quest / Dashly chat library (CarrotLib). Both vendors run the
 * same library, each against its own server (apiUrl); CarrotSettings and DashlySettings carry the
 * app's keys for it.
 */
class DashlySupportChat(
    private val context: Context,
    private val apiUrl: String,
) : SupportChat {

    open class Settings(
        val apiKey: String,
        val appId: String,
        val userAuthKey: String,
    ) : SupportChat.Settings

    @Volatile
    private var lib: CarrotLib? = null

    /**
     * The user last set (null: an anonymous one); openChat signs it in again when setUser failed.
     */
    @Volatile
    private var user: SupportChat.User? = null

    @Volatile
    private var notificationToken: String? = null

    @Volatile
    private var showNotifications = true

    private val available = MutableStateFlow(false)

    override suspend fun initialize(settings: SupportChat.Settings?) {
        dispose()
        if (settings == null) return
        settings as Settings
        lib = CarrotLib.setup(context, settings.apiKey, settings.appId, settings.userAuthKey, apiUrl)
        available.value = true
    }

    /**
     * Signs the user in on the chat server in place of the previous one (an anonymous user for
     * null) and sends the user's properties and the push token. A failure is only logged, so the
     * chat never stops the app's login; openChat tries again.
     */
    override suspend fun setUser(user: SupportChat.User?) {
        val lib = lib ?: return
        this.user = user
        lib.logout()
        try {
            signIn(lib)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "sign-in failed", e)
        }
    }

    /**
     * Signs the user out of the chat: the socket is closed and the chat's stores are emptied.
     */
    override suspend fun dispose() {
        lib?.logout()
        lib = null
        user = null
        available.value = false
    }

    override fun setNotificationToken(token: String) {
        notificationToken = token
        val lib = lib ?: return
        if (signedInUser() == null) return
        lib.setUserProperties(listOf(UserProperty(PUSH_TOKEN, token)))
            .subscribe({}, { e -> Log.w(TAG, "push token not sent", e) })
    }

    /**
     * A chat push names its conversation; it is shown as the conversation's notification (which
     * opening the conversation clears), unless that conversation is on screen or notifications
     * are hidden.
     */
    override fun handleNotificationMessage(data: Map<String, String>): Boolean {
        val conversationId = data[PUSH_CONVERSATION] ?: return false
        if (showNotifications && conversationId != ConversationStore.getInstance().openedConversationId) {
            notify(conversationId, data[PUSH_TITLE], data[PUSH_BODY].orEmpty())
        }
        return true
    }

    override fun setShowNotifications(visible: Boolean) {
        showNotifications = visible
    }

    override val unreadCountFlow: Flow<Int> = ConversationStore.getInstance().unreadCount().asFlow()

    /**
     * Opens the chat screen on the user's most recently updated conversation (none yet: the first
     * message starts one).
     */
    override suspend fun openChat() {
        val lib = lib ?: throw SupportChat.InitException()
        val chatUser = signedInUser() ?: signIn(lib)
        val conversations = Observable.just(chatUser).loadConversations().awaitFirst()
        val latest = conversations.maxByOrNull { it.lastUpdate?.toLongOrNull() ?: 0L }
        context.startActivity(ChatActivity.intent(context, latest?.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override val isAvailableFlow: Flow<Boolean> = available

    private suspend fun signIn(lib: CarrotLib): AuthData {
        val user = user
        val chatUser = lib.auth(user?.id?.toString()).awaitFirst()
        val properties = user?.properties(context).orEmpty() +
            notificationToken?.let { mapOf(PUSH_TOKEN to it) }.orEmpty()
        if (properties.isNotEmpty()) {
            lib.setUserProperties(properties.map { (key, value) -> UserProperty(key, value) }).awaitFirst()
        }
        return chatUser
    }

    private fun signedInUser(): AuthData? = CarrotLib.libComponents.userRep.currentUserOrNull()

    private fun notify(conversationId: String, title: String?, body: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = context.getString(R.string.support_chat_channel)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
        }
        val notification = builder
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title ?: name)
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        manager.notify(conversationId, NotificationCenter.NOTIFICATION_ID, notification)
    }

    companion object {
        private const val TAG = "DashlySupportChat"
        const val CHANNEL_ID = "support_chat"

        /** The user property that carries the push token. */
        const val PUSH_TOKEN = "push_token"

        /** The keys of a chat push: its conversation, title and text. */
        const val PUSH_CONVERSATION = "conversation"
        const val PUSH_TITLE = "title"
        const val PUSH_BODY = "body"
    }
}
