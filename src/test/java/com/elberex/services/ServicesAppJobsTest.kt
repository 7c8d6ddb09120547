package com.elberex.services

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.ElberexApp
import com.elberex.ReminderManager
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.data.Event
import com.elberex.info.data.downloadable.InfoDownloadable
import com.elberex.info.deeplinks.InfoFormatter
import com.elberex.info.deeplinks.InfoFormatterArguments
import com.elberex.info.services.repo.InfoRepository
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.reminder.constants.ReminderTypes
import com.elberex.start.APP_VERSION
import com.elberex.start.AppDriver
import com.elberex.start.startStandIn
import kotlinx.coroutines.runBlocking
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
 * The services area's jobs as the whole app joins them, from its launcher against the backend
 * stand-in (the first account, anna of company 1): the reminders the start schedules (S3), the
 * downloads screen (R1), and the notice of a finished download (R3).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ElberexApp::class, qualifiers = "w360dp-h640dp-mdpi")
class ServicesAppJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val driver = AppDriver(app, server.dataDir)
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun connected() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        server.services.builds.forEach { it.addProperty("version", APP_VERSION) }
        server.calls.clear()
    }

    // ---- S3: the reminders of the server's settings are scheduled at the start

    @Test
    fun remindersOfTheServersSettingsAreScheduledAtTheStartAndShownOnlyWhileTheAppIsAway() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = driver.startSignedIn()
        val reminders = BaseApp.getApplication().provide<ReminderManager>()
        driver.waitFor { reminders.pendingEvents().takeIf { ReminderTypes.NOT_USING_APP in it } }
        assertTrue(server.calls.toString(), "GET notifications/reminders" in server.calls)
        val due = reminders.getReminders(ReminderTypes.NOT_USING_APP)
        assertEquals(listOf(86_400L, 259_200L), due.map { it.periodInSeconds })

        // A reminder that comes due while the main screen is in front is not shown; once the user has left, it is.
        val listener = reminders.listener!!
        assertFalse(listener.onEvent(Event(ReminderTypes.NOT_USING_APP), due[0]))
        assertTrue(notifications.allNotifications.isEmpty())
        driver.activities.first { it.get() === main }.pause().stop()
        assertTrue(listener.onEvent(Event(ReminderTypes.NOT_USING_APP), due[0]))
        val shown = notifications.allNotifications.single()
        assertEquals("You haven't opened the app for a day", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    // ---- R1: my downloads

    @Test
    fun downloadsScreenOfTheProfileListsTheDownloadedMaterial() {
        driver.startSignedIn()
        val downloads = BaseApp.getApplication().provide<DownloadManager>()
        val size = server.services.files.getValue("safety-guide.pdf")["size"].asLong
        val guide = DownloadJobsTest.Material(41, listOf(DownloadJobsTest.Part(server.services.fileUrl("safety-guide.pdf"), size)))
        downloads.record(Download().apply {
            entityId = 41
            entityType = guide.type
            name = "Safety guide"
            downloadable = guide
        })
        downloads.download(guide)
        driver.waitFor { downloads.getStatus(guide).takeIf { it == "download" } }

        val profile = BaseApp.getApplication().provide<ConfigurationManager>().getSupportModuleConfiguration("dashboard")!!.id
        BaseApp.getApplication().moduleManager.route(
            ProfileFormatter().format(ProfileFormatterArguments(profile, ProfilePage.INFO, ProfilePage.DOWNLOADS))
        )
        val text = driver.waitFor { driver.top()?.let { top -> driver.visibleText(top).takeIf { "Safety guide" in it } } }
        println("downloads screen:\n$text")
    }

    // ---- R3: a finished download is announced

    @Test
    fun finishedDownloadOfAnInfoMaterialIsAnnouncedWithItsNameAndOpensIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        driver.startSignedIn()
        val info = BaseApp.getApplication().provide<ConfigurationManager>().getSupportModuleConfiguration("infos")!!.id
        // The knowledge base on the device, as the info module fetches it.
        runBlocking { BaseApp.getApplication().provide<InfoRepository>().fetchAll() }
        val size = server.services.files.getValue("safety-guide.pdf")["size"].asLong
        val material = InfoDownloadable(1, 101, listOf(DownloadJobsTest.Part(server.services.fileUrl("safety-guide.pdf"), size)), false, "info_material")

        BaseApp.getApplication().provide<DownloadManager>().download(material)

        val shown = driver.waitFor { notifications.getNotification(101) }
        assertEquals("\"Vacation rules\" has been downloaded", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(
            InfoFormatter().format(InfoFormatterArguments(info, 1, 101)),
            shadowOf(shown.contentIntent).savedIntent.dataString
        )
    }

    @Test
    fun failedDownloadOfAnInfoMaterialIsAnnouncedAsFailed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        driver.startSignedIn()
        val info = BaseApp.getApplication().provide<ConfigurationManager>().getSupportModuleConfiguration("infos")!!.id
        runBlocking { BaseApp.getApplication().provide<InfoRepository>().fetchAll() }
        // Its file is gone from the server.
        val material = InfoDownloadable(1, 102, listOf(DownloadJobsTest.Part(server.services.fileUrl("sick-leave-old.pdf"), 1_000)), false, "info_material")

        BaseApp.getApplication().provide<DownloadManager>().download(material)

        val shown = driver.waitFor { notifications.getNotification(102) }
        assertEquals("The download failed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(InfoFormatter().format(InfoFormatterArguments(info, 1, 102)), shadowOf(shown.contentIntent).savedIntent.dataString)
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
