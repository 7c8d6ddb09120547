package com.elberex.message_chat

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import android.view.View
import android.widget.EditText

/**
 * The blocking message through the whole app: a user the company sent a blocking message to signs in, and before
 * anything else sees the message; back doesn't leave it; the message's button unblocks it on the
 * server, and the app goes on to its main screen.
 */
class BlockingMessageAppTest : WholeAppTest() {

    @Test
    fun blockingMessageIsShownAfterSignInUntilReadThenTheAppGoesOn() {
        server.messages.block(303, 1)
        val main = driver.startSignedIn()
        val message = "Read the safety rules before you go on"
        driver.waitFor { driver.visibleText(main).takeIf { it.contains(message) } }

        main.onBackPressed()
        driver.step()
        assertFalse(main.isFinishing)
        assertTrue(driver.visibleText(main).contains(message))

        driver.viewWithText(main.window.decorView, "I have read the rules")!!.performClick()
        driver.waitFor { server.messages.unblockedBy[303]?.takeIf { 1 in it } }
        driver.waitFor { driver.visibleText(main).takeIf { !it.contains(message) } }
        assertEquals(emptyList<Int>(), server.messages.blockingFor(1))
        assertFalse(BaseApp.getApplication().provide<BlockingMessageDataStorage>().hasBlockingMessage())
        assertFalse(main.isFinishing)
    }

    /** Carl's account first asks him to accept the licence and give his e-mail, form and group; the message waits for the app. */
    @Test
    fun blockingMessageIsShownAfterTheLicenceAndProfileSteps() {
        driver.launch()
        driver.waitFor { driver.top()?.takeIf { driver.signIn(it, "carl" to "secret3") } }
        fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        fun shown(name: String) = driver.waitFor { driver.top()?.let { top -> driver.shownViews(top.window.decorView).lastOrNull { it.id == app.resources.getIdentifier(name, "id", app.packageName) } } }
        fun input(hint: String) = driver.waitFor { driver.top()?.let { top -> driver.shownViews(top.window.decorView).filterIsInstance<EditText>().lastOrNull { it.hint?.toString() == hint } } }
        fun tapText(text: String) = tap(driver.waitFor { driver.top()?.let { driver.viewWithText(it.window.decorView, text) } })
        tap(shown("agree"))
        input("E-mail").setText("carl.new@example.org")
        tap(shown("send_btn"))
        input("Code").setText("4321")
        tap(input("Office"))
        tapText("Paris")
        input("Position").setText("Engineer")
        tap(shown("send_btn"))
        tapText("... / North")
        tapText("North-East")
        tap(shown("submit"))
        driver.waitFor(40) { driver.top()?.let { driver.passOffer(it) }; (driver.top() as? MainActivity)?.takeIf { driver.visibleText(it).contains("Read the safety rules before you go on") } }
    }
}
