package com.elberex.start

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.app.LauncherActivity
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeListener
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.services.auth.AuthStorage
import com.elberex.view.MainActivity
import java.security.Permission
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowStatFs
import server.StandInServer

/**
 * The shell's jobs (A) through the app as it starts: the launcher, the sign-in with
 * the stand-in's first account (anna, company 1), then the main screen and its side menu.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
class ShellJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val driver = AppDriver(app, server.dataDir)

    @Before
    fun connected() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        server.calls.clear()
    }

    @After
    fun serverBackToNormal() {
        server.shell.maintenance = false
        server.shell.disabledCompanies.clear()
        server.shell.blockedUsers.clear()
        server.shell.unavailableModules.clear()
        System.setSecurityManager(null)
    }

    private fun drawerOf(main: MainActivity): DrawerLayout = main.findViewById(R.id.drawer)!!

    private fun openMenu(main: MainActivity): View {
        drawerOf(main).openDrawer(GravityCompat.START, false)
        return driver.waitFor { drawerOf(main).takeIf { driver.visibleText(main).contains("Events") } }
    }

    /** The user leaves the app and comes back: the main screen starts again (and tells the server). */
    private fun backToTheFront(main: MainActivity) {
        driver.activities.first { it.get() === main }.pause().stop().restart().start().resume()
    }

    private fun alert(): AlertDialog = driver.waitFor { driver.dialog() as? AlertDialog }

    /** The app ends its process after a sign-out: here the exit is stopped and seen instead. */
    private fun catchExit(): () -> Boolean {
        var exited = false
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) {
                exited = true
                throw SecurityException("exit $status")
            }
        })
        return { exited }
    }

    private fun restartedFromTheLauncher() =
        driver.started.any { it.component?.className == LauncherActivity::class.java.name && it.flags and android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 }

    // ---- A1, A7, A8: the start

    @Test
    fun startSignsInLoadsTheCompanysModulesAndShowsTheMainScreenWithTheVersionRow() {
        val main = driver.startSignedIn()
        assertEquals(1, server.sessions.user(BaseApp.getApplication().provide<AuthStorage>().accessToken))
        assertTrue(server.calls.toString(), "GET modules" in server.calls)
        // A7: the version row at the bottom of the menu; A8: the main screen said the user is active.
        openMenu(main)
        assertTrue(driver.visibleText(main).contains("12.7.0"))
        driver.waitFor { server.calls.firstOrNull { it == "POST user/activity" } }
    }

    // ---- A4: full sync

    @Test
    fun syncIconRunsAFullSyncAndSaysItSucceeded() {
        val main = driver.startSignedIn()
        openMenu(main)
        server.calls.clear()
        main.findViewById<View>(R.id.icon_sync)!!.performClick()
        val done = driver.string("sync_sucessfull")
        driver.waitFor(30) { driver.visibleText(main).takeIf { it.contains(done) } }
    }

    // ---- A6: log out

    @Test
    fun versionRowLogsOutAfterConfirmingAndTheAppStartsAgain() {
        val main = driver.startSignedIn()
        val exited = catchExit()
        main.findViewById<View>(R.id.exit_module)!!.performClick()
        val dialog = alert()
        assertTrue(driver.visibleText(main).contains(driver.string("user_exit_message")))
        runCatching { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        driver.waitFor { runCatching { driver.step() }; exited().takeIf { it } }
        assertTrue(restartedFromTheLauncher())
        assertTrue(BaseApp.getApplication().provide<AuthStorage>().accessToken.isNullOrEmpty())
    }

    // ---- A9: the app-wide server answers and the app's own checks

    @Test
    fun maintenanceAnswerShowsTheServersTextOnce() {
        val main = driver.startSignedIn()
        server.shell.maintenance = true
        backToTheFront(main)
        alert()
        assertTrue(driver.visibleText(main).contains("The service is under maintenance"))
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().count { it.isShowing })
    }

    @Test
    fun disabledCompanyIsToldAndSignedOut() {
        val main = driver.startSignedIn()
        server.shell.disabledCompanies += 1
        val exited = catchExit()
        backToTheFront(main)
        val dialog = alert()
        assertTrue(driver.visibleText(main).contains(driver.string("common_company_unavailable_2002_error")))
        runCatching { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        driver.waitFor { runCatching { driver.step() }; exited().takeIf { it } }
        assertTrue(restartedFromTheLauncher())
    }

    @Test
    fun blockedAccountIsToldAndSignedOut() {
        val main = driver.startSignedIn()
        server.shell.blockedUsers += 1
        val exited = catchExit()
        backToTheFront(main)
        val dialog = alert()
        assertTrue(driver.visibleText(main).contains(driver.string("common_your_account_is_blocked_error_text")))
        runCatching { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        driver.waitFor { runCatching { driver.step() }; exited().takeIf { it } }
        assertTrue(restartedFromTheLauncher())
    }

    @Test
    fun moduleSwitchedOffMeanwhileAsksToStartAgain() {
        val main = driver.startSignedIn()
        server.shell.unavailableModules += "user"
        backToTheFront(main)
        alert()
        assertTrue(driver.visibleText(main).contains(driver.string("common_module_unavailable_1006_error")))
    }

    // ---- A10: volume keys

    @Test
    fun volumeKeysGoToThePlayerWhileItListens() {
        val main = driver.startSignedIn()
        val heard = mutableListOf<VolumeChangeType>()
        val listener = object : VolumeChangeListener {
            override fun volumeChanged(type: VolumeChangeType) {
                heard += type
            }
        }
        val volume = BaseApp.getApplication().provide<VolumeStateChangeManager>()
        volume.addListener(listener)
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
        assertEquals(listOf(VolumeChangeType.VOLUME_UP), heard)
        volume.removeListener(listener)
        heard.clear()
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertEquals(emptyList<VolumeChangeType>(), heard)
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
