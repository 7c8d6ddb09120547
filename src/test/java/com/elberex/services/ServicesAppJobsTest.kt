package com.elberex.services

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.elberex.ElberexApp
import com.elberex.R
import com.elberex.ReminderManager
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.screens.notification_permission.NotificationPermissionScreen
import com.elberex.core.app.BaseApp
import com.elberex.core.data.DownloadableComponent
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.Downloadable
import java.io.File
import com.elberex.core.module.ElberexModule
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.info.deeplinks.InfoFormatter
import com.elberex.info.deeplinks.InfoFormatterArguments
import com.elberex.info.screens.main.InfoCategoriesAndroidScreen
import com.elberex.info.screens.materials.MaterialsAndroidScreen
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.reminder.constants.ReminderTypes
import com.elberex.screens.Screen
import com.elberex.start.APP_VERSION
import com.elberex.start.AppDriver
import com.elberex.start.startStandIn
import java.security.Permission
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.elberex.testing.connectNetwork
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.util.concurrent.TimeUnit
import server.StandInServer

/**
 * The services area's jobs as the whole app joins them, from its launcher against the backend
 * stand-in (the first account, anna of company 1): the reminders the start schedules, shown on
 * their timer, the notification channel the start sets up, the notification permission
 * screen, the update screen a newer build leads to, the warning and the free-space check
 * before a download, its queue, progress and files, the notice of a finished or failed download
 * and the pause of downloads at a sign-out, each download started from the knowledge base's screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
class ServicesAppJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val driver = AppDriver(app, server.dataDir)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun connected() {
        connectNetwork(app)
        server.services.builds.forEach { it.addProperty("version", APP_VERSION) }
        server.calls.clear()
    }

    // ---- the reminders of the server's settings are scheduled at the start

    @Test
    fun remindersOfTheServersSettingsAreScheduledAtTheStartAndShownOnlyWhileTheAppIsAway() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = driver.startSignedIn()
        val reminders = BaseApp.getApplication().provide<ReminderManager>()
        driver.waitFor { reminders.pendingEvents().takeIf { ReminderTypes.NOT_USING_APP in it } }
        assertTrue(server.calls.toString(), "GET notifications/reminders" in server.calls)
        val due = reminders.getReminders(ReminderTypes.NOT_USING_APP)
        assertEquals(listOf(86_400L, 259_200L), due.map { it.periodInSeconds })

        // A reminder that comes due while the main screen is in front is not shown; once the user has left, the next one is.
        ShadowLooper.idleMainLooper(25, TimeUnit.HOURS)
        assertTrue(notifications.allNotifications.isEmpty())
        driver.activities.first { it.get() === main }.pause().stop()
        ShadowLooper.idleMainLooper(2, TimeUnit.DAYS)
        val shown = notifications.allNotifications.single()
        assertEquals("Your courses are waiting for you", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    // ---- the app's start sets up its notification channel

    @Test
    fun startLeavesTheAppsOneNotificationChannel() {
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels
        assertEquals(listOf("default_channel"), channels.map { it.id })
        assertEquals(app.getString(R.string.android_ui_general_application_name1), channels.single().name.toString())
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channels.single().importance)
    }

    // ---- the notification permission screen, as the sign-in's router shows it

    @Test
    fun notificationPermissionScreenAsksTheSystemThenGoesOnToTheSplash() {
        val login = app.resources.getIdentifier("login", "id", app.packageName)
        driver.launch()
        val activity = driver.waitFor { driver.top()?.takeIf { it.findViewById<View>(login)?.isShown == true } }
        val module = BaseApp.getApplication().moduleManager.router.currentItem as ElberexModule<*, *>
        (module.router as AuthRouter).navigate(AuthRouter.ToScreen(NotificationPermissionScreen::class.java, null, true))

        val allow = app.resources.getIdentifier("allow_btn", "id", app.packageName)
        driver.waitFor { activity.findViewById<View>(allow)?.takeIf { it.isShown } }.performClick()
        val asked = driver.waitFor { shadowOf(activity).lastRequestedPermission }
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The splash again: not signed in, it goes on to the sign-in form.
        driver.waitFor { activity.findViewById<View>(login)?.takeIf { it.isShown } }
        assertFalse(activity.findViewById<View>(allow)?.isShown == true)
    }

    // ---- a newer build leads the start to the update screen

    /** From the launcher, signed in, to the update screen the splash opens, until [shown] finds what a test looks for. */
    private fun <T : Any> startToTheUpdateScreen(shown: (Activity) -> T?): T {
        server.services.builds.forEach { it.addProperty("version", "12.8.0") }
        driver.launch()
        var signedIn = false
        return driver.waitFor(40) {
            val top = driver.top() ?: return@waitFor null
            if (!signedIn) signedIn = driver.signIn(top) else driver.passOffer(top)
            shown(top)
        }
    }

    @Test
    fun newerBuildLeadsTheStartToTheUpdateScreenWhichStaysAndOpensTheStoreLink() {
        val updateButton = app.resources.getIdentifier("update_button", "id", app.packageName)
        val button = startToTheUpdateScreen { top -> driver.shownViews(top.window.decorView).firstOrNull { it.id == updateButton } }
        assertTrue(server.calls.toString(), "POST check-version" in server.calls)

        // Back leaves the screen where it is.
        val activity = driver.top()!!
        activity.onBackPressed()
        driver.step()
        assertTrue(button.isShown)
        assertFalse(activity.isFinishing)

        button.performClick()
        val opened = driver.waitFor { driver.started.lastOrNull { it.action == Intent.ACTION_VIEW && it.component == null } }
        assertEquals("https://store.example.com/apps/elberex", opened.dataString)
    }

    @Test
    fun buildWithoutItsSizeShowsTheErrorWhichOnlyItsRetryCloses() {
        val sizes = server.services.builds.map { it.remove("filesize") }
        try {
            val error = driver.string("services_update_error_text")
            val dialog = startToTheUpdateScreen { top -> (driver.dialog() as? AlertDialog)?.takeIf { error in driver.visibleText(top) } }
            dialog.onBackPressed()
            assertTrue(dialog.isShowing)
            assertEquals(driver.string("auth_alert_msg_try_again"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            driver.step()
            assertFalse(dialog.isShowing)
        } finally {
            server.services.builds.zip(sizes).forEach { (build, size) -> build.add("filesize", size) }
        }
    }

    @Test
    fun theErrorsRetryAsksForTheBuildAgainAndItsLinkThenOpens() {
        val sizes = server.services.builds.map { it.remove("filesize") }
        val error = driver.string("services_update_error_text")
        val dialog = try {
            startToTheUpdateScreen { top -> (driver.dialog() as? AlertDialog)?.takeIf { error in driver.visibleText(top) } }
        } finally {
            server.services.builds.zip(sizes).forEach { (build, size) -> build.add("filesize", size) }
        }
        // The build now gives its size: the retry asks again, and the update button opens its link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val updateButton = app.resources.getIdentifier("update_button", "id", app.packageName)
        driver.waitFor { driver.top()?.let { top -> driver.shownViews(top.window.decorView).firstOrNull { it.id == updateButton } } }.performClick()
        val opened = driver.waitFor { driver.started.lastOrNull { it.action == Intent.ACTION_VIEW && it.component == null } }
        assertEquals("https://store.example.com/apps/elberex", opened.dataString)
    }

    // ---- a download from the knowledge base asks about mobile data and checks the free space first

    /** [free] bytes free where the app keeps its files (blocks of 4,096 bytes). */
    private fun freeOnTheDevice(free: Long) {
        listOfNotNull(app.filesDir, app.getExternalFilesDir(null)).forEach { ShadowStatFs.registerStats(it, 4_000_000, (free / 4_096).toInt(), (free / 4_096).toInt()) }
    }

    /** The info module opened at [categoryId] (its root without one) until [shown] is on its screen; the main screen's toolbar. */
    private fun openInfo(main: Activity, categoryId: Int? = null, shown: (Screen<*, *, *, *, *>) -> Boolean): Toolbar {
        val info = BaseApp.getApplication().provide<ConfigurationManager>().getSupportModuleConfiguration("infos")!!.id
        BaseApp.getApplication().moduleManager.route(InfoFormatter().format(InfoFormatterArguments(info, categoryId)))
        driver.waitFor {
            ((BaseApp.getApplication().moduleManager.router.currentItem as? ElberexModule<*, *>)?.router?.currentScreen as? Screen<*, *, *, *, *>)
                ?.takeIf(shown)
        }
        return driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().first { it.menu.findItem(R.id.action_search) != null }
    }

    @Test
    fun downloadFromTheSearchWaitsForTheMobileDataWarningsOk() {
        val main = driver.startSignedIn()
        freeOnTheDevice(8_000_000_000)
        val toolbar = openInfo(main) { it is InfoCategoriesAndroidScreen }
        // The Library loads its categories and materials as it opens.
        driver.shows(main, "Company policies")
        toolbar.menu.performIdentifierAction(R.id.action_search, 0)
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull { it.id == R.id.search_input } }
            .setText("Vacation")
        val download = driver.waitFor {
            driver.viewWithText(main.window.decorView, "Vacation rules")?.let { title ->
                generateSequence(title.parent as? View) { it.parent as? View }.firstNotNullOfOrNull { it.findViewById<View>(R.id.download_progress) }
            }?.takeIf { it.isShown }
        }

        download.performClick()
        val warning = driver.waitFor {
            (driver.dialog() as? AlertDialog)?.takeIf { driver.string("common_3g_connection_limit_alert_title") in driver.visibleText(main) }
        }
        assertFalse(server.calls.toString(), server.calls.any { it.startsWith("GET files/") })
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.waitFor { "GET files/vacation.pdf".takeIf { it in server.calls } }
    }

    @Test
    fun downloadingACategoryWithoutRoomOnTheDeviceShowsTheNoSpaceSheetAndFetchesNothing() {
        val main = driver.startSignedIn()
        // 409,600 bytes free; the category's two files take 604,096.
        freeOnTheDevice(409_600)
        openInfo(main, categoryId = 1) { it is MaterialsAndroidScreen && it.presenter.materials.isNotEmpty() }
            .menu.performIdentifierAction(R.id.action_download_all, 0)
        val title = driver.string("common_downloads_no_free_space_on_device_title")
        val sheet = driver.waitFor { driver.visibleText(main).substringAfter("--- dialog", "").takeIf { title in it } }
        assertTrue(sheet, driver.string("common_downloads_go_to_storage_button") in sheet)
        assertFalse(server.calls.toString(), server.calls.any { it.startsWith("GET files/") })
    }

    // ---- the queue, its progress and what stays on the device

    private val downloads get() = BaseApp.getApplication().provide<DownloadManager>()

    private fun fileOf(part: Downloadable) = File(AndroidSimpleFilesDirNamingRule(app).getFilenameFromDownloadable(part))

    private fun progressNotification(): Notification? = notifications.getNotification(DownloadsProgressListener.NOTIFICATION_ID)

    /**
     * Company policies (Vacation rules, 101, a small file; Sick leave, 102, 600,000 bytes sent in three
     * seconds) downloaded with their screen's "Download all"; the screen's toolbar.
     */
    private fun downloadAllPolicies(main: Activity): Toolbar {
        freeOnTheDevice(8_000_000_000)
        val toolbar = openInfo(main, categoryId = 1) { it is MaterialsAndroidScreen && it.presenter.materials.isNotEmpty() }
        toolbar.menu.performIdentifierAction(R.id.action_download_all, 0)
        return toolbar
    }

    /** Vacation rules (101) downloaded with its row's button in Company policies. */
    private fun downloadVacationRules(main: Activity) {
        freeOnTheDevice(8_000_000_000)
        openInfo(main, categoryId = 1) { it is MaterialsAndroidScreen && it.presenter.materials.isNotEmpty() }
        val title = driver.waitFor { driver.viewWithText(main.window.decorView, "Vacation rules") }
        generateSequence(title.parent as? View) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.download_view) }.performClick()
    }

    /** The download the knowledge base's screen made for the material [id]. */
    private fun downloadOf(id: Int): Downloadable = driver.waitFor {
        ((BaseApp.getApplication().moduleManager.router.currentItem as? ElberexModule<*, *>)?.router?.currentScreen as? MaterialsAndroidScreen)
            ?.presenter?.materials?.values?.flatten()?.mapNotNull { it.getOrNull<DownloadableComponent>()?.downloadable }?.firstOrNull { it.id == id }
    }

    @Test
    fun aCategoryDownloadsWithItsProgressInANotificationAndItsFilesStayOnTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = driver.startSignedIn()
        downloadAllPolicies(main)

        val shown = driver.waitFor { progressNotification()?.takeIf { it.extras.getInt(Notification.EXTRA_PROGRESS) > 0 } }
        assertEquals("Sick leave", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        val sickLeave = downloadOf(102)
        driver.waitFor { downloads.getStatus(sickLeave).takeIf { it == "download" } }
        assertEquals(600_000L, fileOf(sickLeave.innerContent[0]).length())
        driver.waitFor { true.takeIf { progressNotification() == null } }
    }

    @Test
    fun cancelAllStopsTheDownloadUnderWayAndRemovesItsFile() {
        val main = driver.startSignedIn()
        val toolbar = downloadAllPolicies(main)
        val sickLeave = downloadOf(102)
        driver.waitFor { downloads.getStatus(sickLeave).takeIf { it == "downloading" } }

        toolbar.menu.performIdentifierAction(R.id.action_cancel_all, 0)
        val part = fileOf(sickLeave.innerContent[0])
        driver.waitFor { true.takeIf { downloads.getStatus(sickLeave) == "none" && !File(part.path + ".part").exists() } }
        assertFalse(part.exists())
    }

    // ---- the downloads page: a download's row shows its state and pauses and resumes it

    @Test
    fun aDownloadsRowShowsItsStateAndPausesAndResumesTheDownload() {
        // Sick leave comes slowly enough to be paused on the downloads page.
        val file = server.info.materials.single { it["id"].asInt == 102 }.getAsJsonObject("file")
        file.addProperty("bytes_per_second", 60_000)
        try {
            val main = driver.startSignedIn()
            downloadAllPolicies(main)
            val sickLeave = downloadOf(102)
            driver.waitFor { downloads.getStatus(sickLeave).takeIf { it == "downloading" } }
            driver.launch(ProfileFormatter().format(ProfileFormatterArguments(1, ProfilePage.INFO, ProfilePage.DOWNLOADS)))

            driver.tap(main, "~" + driver.string("lp_downloading_size_text").substringBefore("%s"))
            driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, driver.string("common_downloads_pause_button"))
            driver.waitFor { downloads.getStatus(sickLeave).takeIf { it == "paused" } }
            driver.tap(main, driver.string("common_downloads_on_pause_text"))
            driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, driver.string("common_downloads_resume_button"))
            driver.waitFor(30) { downloads.getStatus(sickLeave).takeIf { it == "download" } }
            assertEquals(600_000L, fileOf(sickLeave.innerContent[0]).length())
        } finally {
            file.addProperty("bytes_per_second", 200_000)
        }
    }

    // ---- signing out pauses the download under way

    @Test
    fun signingOutPausesTheDownloadUnderWay() {
        val main = driver.startSignedIn()
        downloadAllPolicies(main)
        val sickLeave = downloadOf(102)
        driver.waitFor { downloads.getStatus(sickLeave).takeIf { it == "downloading" } }

        // The app ends its process once signed out: here the exit is stopped.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            main.findViewById<View>(R.id.exit_module)!!.performClick()
            runCatching { driver.waitFor { driver.dialog() as? AlertDialog }.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            driver.waitFor { runCatching { driver.step() }; downloads.getStatus(sickLeave).takeIf { it == "in_queue" } }
        } finally {
            System.setSecurityManager(null)
        }
    }

    // ---- a finished download is announced

    @Test
    fun finishedDownloadIsAnnouncedWithItsNameAndOpensIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = driver.startSignedIn()
        val info = BaseApp.getApplication().provide<ConfigurationManager>().getSupportModuleConfiguration("infos")!!.id
        downloadVacationRules(main)

        val shown = driver.waitFor { notifications.getNotification(101) }
        assertEquals("\"Vacation rules\" has been downloaded", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(InfoFormatter().format(InfoFormatterArguments(info, 1, 101)), shadowOf(shown.contentIntent).savedIntent.dataString)
        shown.contentIntent.send()
        driver.follow()
        driver.shows(main, "Request a vacation two weeks ahead.")
    }

    @Test
    fun failedDownloadIsAnnouncedAsFailed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Vacation rules offers a file that is not on the server.
        val file = server.info.materials.single { it["id"].asInt == 101 }.getAsJsonObject("file")
        file.addProperty("url", "archive/vacation.pdf")
        try {
            val main = driver.startSignedIn()
            downloadVacationRules(main)
            val shown = driver.waitFor { notifications.getNotification(101) }
            assertEquals("The download failed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        } finally {
            file.addProperty("url", "files/vacation.pdf")
        }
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
