/*
 * Tests the support chat's rules under Robolectric, using the fields and helpers of ChatTestBase.
 * Each test first picks a vendor through signIn, or passes null for no chat. It then acts through
 * chat or lib. It checks the results on the in-memory vendor servers, the Intercom stub's
 * counters, the shared MessageStore and ConversationStore singletons, or the shadow
 * NotificationManager. Asynchronous effects, such as resends, socket events and reconnects, are
 * checked with await rather than read at once.
 */
package com.ixvator.support

import android.app.NotificationManager
import android.content.Context
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat_api.data.MultipleSupportSettings
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import stores.ConversationStore
import stores.MessageStore

@RunWith(RobolectricTestRunner::class)
class SupportChatRulesTest : ChatTestBase() {

    /**
     * Returns whatever openChat throws, or null if it succeeds. runBlocking makes the suspend call
     * synchronous, so runCatching catches the failure.
     */
    private fun openError() = runCatching { runBlocking { chat.openChat() } }.exceptionOrNull()

    @Test
    fun `the settings choose the vendor, and without settings there is no chat`() {
        // With Dashly settings, user 42's properties reach dashlyServer and nothing reaches
        // carrotServer.
        signIn(MultipleSupportSettings.Dashly("api-key", "app-id", "auth-key"))
        assertEquals("42", dashlyServer.properties.getValue("42")["user_id"])
        assertTrue(carrotServer.properties.isEmpty())

        // A second signIn switches the same chat to Intercom. The assertions that follow read the
        // Intercom stub's recorded state.
        signIn(MultipleSupportSettings.Intercom("intercom-key", "intercom-app"))
        val intercom = Intercom.client()
        assertEquals("42" to "[7] Sales", intercom.userId to intercom.userAttributes["Department"])
        // Hiding notifications is expected to set Intercom's in-app message visibility to GONE.
        chat.setShowNotifications(false)
        assertEquals(Intercom.Visibility.GONE, intercom.inAppMessageVisibility)
        // A push whose receiver is intercom_sdk is claimed (true) and handed to IntercomPushClient
        // exactly once.
        assertTrue(chat.handleNotificationMessage(mapOf("receiver" to "intercom_sdk")))
        assertEquals(1, IntercomPushClient.handled.size)
        runBlocking { chat.openChat() }
        assertEquals(1, intercom.presented)

        // Null settings leave no vendor. Opening then fails with InitException, no push is
        // claimed, the unread count is 0 and the chat reports unavailable.
        signIn(null, user)
        assertTrue(openError() is SupportChat.InitException)
        assertFalse(chat.handleNotificationMessage(mapOf("conversation" to "c1")))
        assertEquals(0, runBlocking { chat.unreadCountFlow.first() })
        assertFalse(runBlocking { chat.isAvailableFlow.first() })
    }

    @Test
    fun `a token set before the chat starts is sent with the user`() {
        // The token is set before any signIn. It must be kept and sent later as the push_token
        // property of user 42.
        chat.setNotificationToken("early")
        signIn()
        assertEquals("early", carrotServer.properties.getValue("42")["push_token"])
    }

    @Test
    fun `a failed sign-in does not break login, and opening the chat reports it`() {
        // The wrong auth key makes the vendor's sign-in fail. signIn itself must not throw, and
        // the HTTP error only surfaces when openChat is called.
        signIn(MultipleSupportSettings.Carrot("api-key", "app-id", "wrong-key"))
        assertTrue(openError() is retrofit2.HttpException)
    }

    @Test
    fun `messages are paged from the newest, older pages come in front until there are none`() {
        // The conversation holds "1", and the loop adds replies "2" to "5", for five messages in
        // order.
        val conversation = carrotServer.conversation("42", "1")
        (2..5).forEach { carrotServer.adminReply(conversation.id, "$it") }
        // Set before signIn, so every fetch, the first included, uses pages of two.
        carrotServer.pageSize = 2
        signIn()
        // The first page is the newest two, "4" and "5". Each older load puts the next page in
        // front: "2" and "3", then "1". A third load finds nothing older and gives false.
        lib.openConversation(conversation.id).blockingFirst()
        assertEquals(listOf("4", "5"), bodies())
        assertTrue(lib.loadOlderMessages(conversation.id).blockingFirst())
        assertEquals(listOf("2", "3", "4", "5"), bodies())
        assertTrue(lib.loadOlderMessages(conversation.id).blockingFirst())
        assertFalse(lib.loadOlderMessages(conversation.id).blockingFirst())
        assertEquals(listOf("1", "2", "3", "4", "5"), bodies())
    }

    @Test
    fun `a message that failed to send is marked and sent again when the conversation is next opened`() {
        val conversation = carrotServer.conversation("42", "Hi")
        signIn()
        lib.openConversation(conversation.id).blockingFirst()
        // Only the next reply fails, so the resend after reopening can succeed.
        carrotServer.failReplies = 1
        assertEquals("warning", lib.sendMessage(conversation.id, "Retry me").blockingFirst().status)
        // The failed text never reached the server; only the opening "Hi" is there.
        assertEquals(listOf("Hi"), conversation.parts.map { it.body })

        lib.openConversation(conversation.id).blockingFirst()
        // The resend runs in the background after reopening, so the test waits for a second server
        // part instead of reading it at once.
        await("resent") { conversation.parts.getOrNull(1) }
        assertEquals("Retry me", conversation.parts[1].body)
        // The stored copy counts as sent once it has a server id.
        await("sent status") { MessageStore.getInstance().data?.data?.any { it.body == "Retry me" && it.id != null } }
    }

    @Test
    fun `a chat push is not shown while its conversation is open or while notifications are hidden`() {
        val conversation = carrotServer.conversation("42", "Hi")
        signIn()
        lib.openConversation(conversation.id).blockingFirst()
        // Records what the app posts, so the test can count shown notifications.
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A push for the open conversation is claimed but posts nothing.
        assertTrue(chat.handleNotificationMessage(mapOf("conversation" to conversation.id, "body" to "a")))
        chat.setShowNotifications(false)
        // While notifications are hidden, a push for another conversation is also claimed and not
        // posted.
        assertTrue(chat.handleNotificationMessage(mapOf("conversation" to "other", "body" to "b")))
        assertEquals(0, notifications.allNotifications.size)
        chat.setShowNotifications(true)
        // After re-enabling, the same kind of push posts exactly one notification.
        chat.handleNotificationMessage(mapOf("conversation" to "other", "body" to "c"))
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun `a file message is uploaded, or marked and uploaded again when the conversation is next opened`() {
        val conversation = carrotServer.conversation("42", "Hi")
        signIn()
        lib.openConversation(conversation.id).blockingFirst()
        // A 300-byte file, so the size the server records can be checked exactly.
        val file = File(context.cacheDir, "photo.jpg").apply { writeBytes(ByteArray(300)) }
        val sent = lib.sendFile(conversation.id, file).blockingFirst()
        assertEquals("loaded", sent.status)
        // substringBefore("/v1/") leaves the scheme, host and port, so the attachment link must
        // point at the same server.
        assertTrue(sent.attachments.single().url.startsWith(carrotServer.url.substringBefore("/v1/")))
        assertEquals("photo.jpg" to 300L, conversation.parts[1].file)

        carrotServer.failReplies = 1
        // The failed upload leaves the server with two parts, "Hi" and the first photo. Reopening
        // then uploads it again as the third part.
        assertEquals("warning", lib.sendFile(conversation.id, file).blockingFirst().status)
        assertEquals(2, conversation.parts.size)
        lib.openConversation(conversation.id).blockingFirst()
        assertEquals("photo.jpg" to 300L, await("upload again") { conversation.parts.getOrNull(2) }.file)
    }

    @Test
    fun `a failed message that is removed goes only from the device and is not sent again`() {
        val conversation = carrotServer.conversation("42", "Hi")
        signIn()
        lib.openConversation(conversation.id).blockingFirst()
        carrotServer.failReplies = 1
        val failed = lib.sendMessage(conversation.id, "Oops").blockingFirst()
        // Removing a failed message deletes it locally only. The reopen that follows must not
        // resend it.
        assertTrue(lib.removeMessage(failed).blockingFirst())
        assertEquals(listOf("Hi"), bodies())
        lib.openConversation(conversation.id).blockingFirst()
        // Gives any background resend time to reach the server before the test checks that none
        // arrived.
        Thread.sleep(300)
        assertEquals(listOf("Hi"), conversation.parts.map { it.body })
    }

    @Test
    fun `the socket reconnects after the server drops it and sends back the last tag and time`() {
        val conversation = carrotServer.conversation("42", "Hi")
        signIn()
        // Waits for user 42's socket and the loaded conversation before the server pushes a reply.
        // Otherwise the reply event could be missed.
        await("socket") { carrotServer.sockets["42"] }
        await("conversations") { ConversationStore.getInstance().getConversationById(conversation.id) }
        carrotServer.adminReply(conversation.id, "Hello")
        await("reply") { ConversationStore.getInstance().getConversationById(conversation.id)?.partLast?.body == "Hello" }
        // Code 1001 ("going away") drops the connection from the server side.
        carrotServer.sockets.getValue("42").close(1001, null)
        // A second recorded socket query means the client reconnected. The wait allows up to 30000
        // ms.
        val query = await("reconnect", 30000) { carrotServer.socketQueries.getOrNull(1) }
        // The reply was the first tagged event, so the client must send tag=1 with the time. The
        // query is the failure message.
        assertTrue(query, query.contains("tag=1&time="))
    }
}
