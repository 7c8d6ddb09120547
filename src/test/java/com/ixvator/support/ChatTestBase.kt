/*
 * Builds a MultipleSupportChat from two DashlySupportChat instances, each on its own
 * ChatVendorServer, plus an IntercomSupportChat, together with default Carrot settings and a user.
 * Subclasses call signIn() and poll with await. Each test instance gets fresh servers. The plain
 * Application in @Config keeps the app's own Application class from starting.
 */
package com.ixvator.support

import android.app.Application
import android.os.Looper
import chatvendor.ChatVendorServer
import com.ixvator.carrot_chat.DashlySupportChat
import com.ixvator.intercom_chat.IntercomSupportChat
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.MultipleSupportChat
import com.ixvator.support.multichat_api.data.MultipleSupportSettings
import io.jaldafen.android.lib.CarrotLib
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stores.MessageStore

/** The app's support chat (Carrot and Dashly on their own stand-in servers, Intercom) and a user. */
@Config(application = Application::class)
abstract class ChatTestBase {
    val context: Application = RuntimeEnvironment.getApplication()
    val carrotServer = ChatVendorServer()
    val dashlyServer = ChatVendorServer()
    /**
     * The first Dashly chat talks to carrotServer, the second to dashlyServer.
     */
    val chat = MultipleSupportChat(
        DashlySupportChat(context, carrotServer.url),
        DashlySupportChat(context, dashlyServer.url),
        IntercomSupportChat(context),
    )
    val carrot = MultipleSupportSettings.Carrot("api-key", "app-id", "auth-key")
    val user = SupportChat.User(
        42, "ann", "Ann", SupportChat.User.Role.Manager,
        mapOf("Department" to SupportChat.User.Group(7, "Sales")),
        mapOf("City" to SupportChat.User.Group(3, "Paris")),
    )
    /**
     * Read on each access, not cached.
     */
    val lib: CarrotLib get() = CarrotLib.getInstance()

    @After
    fun tearDown() {
        // The chat is disposed before the servers close, so it stops using them first.
        runBlocking { chat.dispose() }
        carrotServer.close()
        dashlyServer.close()
    }

    /**
     * initialize runs before setUser. Either argument may be passed as null.
     */
    fun signIn(settings: SupportChat.Settings? = carrot, user: SupportChat.User? = this.user) = runBlocking {
        chat.initialize(settings)
        chat.setUser(user)
    }

    /**
     * Reads the process-wide MessageStore and gives an empty list when it holds no data.
     */
    fun bodies() = MessageStore.getInstance().data?.data.orEmpty().map { it.body }

    /** Waits (running the main looper) until the value is there. */
    fun <T : Any> await(what: String = "condition", millis: Long = 20000, get: () -> T?): T {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { if (it != false) return it }
            // The value is always tried at least once. After millis, check throws
            // IllegalStateException with the waited-for name.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
