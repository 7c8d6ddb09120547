package com.elberex.message_chat

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.testing.WholeAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * N6 through the whole app: a user the company sent a blocking message to signs in, and before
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
}
