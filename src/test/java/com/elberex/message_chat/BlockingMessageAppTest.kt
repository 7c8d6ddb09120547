package com.elberex.message_chat

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.ElberexApp
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.start.AppDriver
import com.elberex.start.startStandIn
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.StandInServer

/**
 * N6 through the whole app: a user the company sent a blocking message to signs in, and before
 * anything else sees the message; back doesn't leave it; the message's button unblocks it on the
 * server, and the app goes on to its main screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
class BlockingMessageAppTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val driver = AppDriver(app, server.dataDir)

    @Before
    fun connected() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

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

    companion object {
        lateinit var server: StandInServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = startStandIn()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }
}
