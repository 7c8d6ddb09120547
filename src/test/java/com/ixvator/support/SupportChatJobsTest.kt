/*
 * Drives the Carrot path of the support chat against carrotServer: user properties, unread counts,
 * starting a conversation, the latest conversation with sending and removing, and live replies.
 * Data the chat must find at start is seeded before signIn. The chat screen is built from the
 * intent the chat starts, and every wait goes through await so the main looper keeps turning.
 */
package com.ixvator.support

import android.app.NotificationManager
import android.content.Context
import com.ixvator.support.chat_api.SupportChat
import io.jaldafen.android.lib.CarrotLib
import io.jaldafen.android.presentation.chat.ChatActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stores.MessageStore

/**
 * ChatTestBase names no runner, so the subclass gives Robolectric's.
 */
@RunWith(RobolectricTestRunner::class)
class SupportChatJobsTest : ChatTestBase() {

    /**
     * chat.openChat only starts an activity. Robolectric records the intent, which is then built
     * into a real ChatActivity and taken through setup().
     */
    private fun openChat(): ChatActivity {
        runBlocking { chat.openChat() }
        val intent = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /**
     * Each try waits at most 50 ms for the flow to emit exactly count. On timeout it yields null,
     * and await tries again until its own limit.
     */
    private fun unread(count: Int) = await("unread $count") {
        runBlocking { withTimeoutOrNull(50) { chat.unreadCountFlow.first { it == count } } }
    }

    private fun ChatActivity.type(text: String) {
        input.setText(text)
        send.performClick()
    }

    @Test
    fun `the user is set after init with its properties, replaced by an anonymous one and cleared on logout`() {
        signIn()
        assertEquals(
            mapOf("user_id" to "42", "login" to "ann", "role" to "manager", "Department" to "[7] Sales", "City" to "[3] Paris", "platform" to "android_platform"),
            carrotServer.properties.getValue("42").filterKeys { it in setOf("user_id", "login", "role", "Department", "City", "platform") }
        )
        runBlocking { chat.setUser(null) }
        // Setting no user switches to an anonymous one whose id starts with "anon".
        assertTrue(CarrotLib.libComponents.userRep.currentUserOrNull()!!.id.startsWith("anon"))
        runBlocking { chat.dispose() }
        assertEquals(null, CarrotLib.libComponents.userRep.currentUserOrNull())
        // After dispose the chat is no longer initialised, and openChat fails with InitException.
        assertTrue(runCatching { runBlocking { chat.openChat() } }.exceptionOrNull() is SupportChat.InitException)
    }

    @Test
    fun `the unread count follows the operator's replies and opening the conversation`() {
        // Seeded before signIn, so the admin's message gives an unread count of 1 at start.
        val conversation = carrotServer.conversation("42", "Hello from support", admin = true)
        signIn()
        unread(1)
        // The reply is sent only once the user's socket is open, so it is pushed live and the
        // count reaches 2.
        await("socket") { carrotServer.sockets["42"] }
        carrotServer.adminReply(conversation.id, "Are you there?")
        unread(2)
        openChat()
        // Opening the conversation resets the count here, and the server's own unread count as
        // well.
        unread(0)
        await("mark read") { conversation.unread == 0 }
    }

    @Test
    fun `a conversation is started with a text from the chat screen and with a file`() {
        signIn()
        val screen = openChat()
        screen.type("Hello\nsupport")
        val started = await("conversation") { carrotServer.conversations.values.firstOrNull() }
        // The line break is sent as <br/>.
        assertEquals("Hello<br/>support", started.parts.single().body)
        await("messages on screen") { screen.messages.text.contains("Hello<br/>support") }

        val file = File(context.cacheDir, "log.txt").apply { writeText("12345") }
        // The file goes through the library directly. blockingFirst gives the new conversation's
        // id, and the server records the name and size, 5 bytes for "12345".
        val id = lib.createConversation(file).blockingFirst()
        assertEquals("log.txt" to 5L, carrotServer.conversations.getValue(id).parts.single().file)
    }

    @Test
    fun `the latest conversation opens with its messages, and the user sends and removes one`() {
        carrotServer.conversation("42", "Old question")
        // Made after "Old question", so this one counts as the latest.
        val latest = carrotServer.conversation("42", "Welcome", admin = true)
        carrotServer.adminReply(latest.id, "How can we help?")
        signIn()
        val screen = openChat()
        await("messages") { screen.messages.text.toString() == "Welcome\nHow can we help?" }

        screen.type("My order is late")
        // Index 2 comes after the greeting and the admin's reply.
        val sent = await("reply") { latest.parts.getOrNull(2) }
        assertEquals("My order is late", sent.body)
        val stored = await("sent") { MessageStore.getInstance().data?.data?.firstOrNull { it.id == sent.id } }

        // Removal drops the message on the server and in the local store.
        assertTrue(lib.removeMessage(stored).blockingFirst())
        assertEquals(listOf("Welcome", "How can we help?"), latest.parts.map { it.body })
        assertEquals(listOf("Welcome", "How can we help?"), bodies())
    }

    @Test
    fun `a new message arrives over the WebSocket onto the open chat`() {
        val conversation = carrotServer.conversation("42", "Hi")
        signIn()
        val screen = openChat()
        // The operator answers once the chat shows its messages: a reply while its first page is
        // still loading is replaced by that page.
        await("messages") { screen.messages.text.toString() == "Hi" }
        await("socket") { carrotServer.sockets["42"] }
        // Sent only after both the first page and the socket are there.
        carrotServer.adminReply(conversation.id, "We are on it")
        await("new message") { screen.messages.text.toString() == "Hi\nWe are on it" }
    }
}
