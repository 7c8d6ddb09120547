package com.elberex.testing

import android.app.Application
import com.elberex.ElberexApp
import com.elberex.start.AppDriver
import org.junit.After
import org.junit.Before
import org.junit.ClassRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.StandInServer

/**
 * The setup of the tests that drive the whole app (ElberexApp from its launcher, through [AppDriver])
 * on a phone's screen: the backend stand-in for the class, and before each test the device on line
 * and the stand-in's record of calls empty; after it the app's activities end and the stand-in's data
 * is put back. A class with another screen gives its own @Config(qualifiers).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
abstract class WholeAppTest {

    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val server: StandInServer get() = standIn.server
    protected val driver = AppDriver(app, server.dataDir)

    @Before
    fun connected() {
        connectNetwork(app)
        server.calls.clear()
    }

    @After
    fun appClosed() {
        driver.close()
        standIn.fresh()
    }

    companion object {
        @ClassRule
        @JvmField
        val standIn = StandInServerRule()
    }
}
