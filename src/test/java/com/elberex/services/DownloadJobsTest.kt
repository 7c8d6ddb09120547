package com.elberex.services

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.elberex.core.app.BaseApp
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.db.DownloadsProvider
import com.elberex.core.services.DownloadManager
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.utils.DebugChecker
import com.elberex.downloadable.AndroidSimpleFilesDirNamingRule
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.info.data.downloadable.InfoDownloadable
import com.elberex.notification.repository.NotificationRepositoryImpl
import com.elberex.core.services.reminder.ReminderParams
import com.elberex.testing.StandInApp
import java.io.File
import java.io.Serializable
import java.util.concurrent.Executors
import androidx.work.Configuration as WorkConfiguration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil

/**
 * Downloads for offline use (R2, R4 and removal) through the download service as the app starts
 * it (DownloadServiceProvider.init with the progress listener), the materials' files coming from
 * the backend stand-in; and the full synchronization and the modules' availability and names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class DownloadJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    /** A material of one or more files, as the content areas hand them to the downloads. */
    class Material(override val id: Int, private val parts: List<Downloadable>) : Downloadable, Serializable {
        override val type: String get() = "info_material"
        override val size: Long get() = parts.sumOf { it.size }
        override val url: String? get() = null
        override val innerContent: List<Downloadable> get() = parts
        override fun neededForSizeCalculation(): Boolean = true
    }

    class Part(override val url: String, override val size: Long) : Downloadable, Serializable {
        override val id: Int get() = url.hashCode()
        override val type: String get() = "file"
        override val innerContent: List<Downloadable> get() = emptyList()
        override fun neededForSizeCalculation(): Boolean = true
    }

    @Before
    fun setUp() {
        // The area's bindings, added here: StandInApp.extraContainers is read when the app is made, which
        // for a class's first test is before the class (and its companion) is loaded
        app.assembly.addDependencyContainer(ServicesTestBindings(app))
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ServicesTestBindings.synced.clear()
        ServicesTestBindings.failing.clear()
        ServicesTestBindings.newItems.clear()
    }

    /** What ElberexApp.initDownloads does, less the listener of finished downloads (info area). */
    private fun startDownloads(): DownloadServiceBinder {
        var ready: DownloadServiceBinder? = null
        DownloadServiceProvider(app).init { service ->
            service.addProgressListener(DownloadsProgressListener())
            ready = service
        }
        ShadowLooper.idleMainLooper()
        return ready!!
    }

    private fun material(id: Int, name: String, vararg files: String): Material {
        val material = Material(id, files.map { Part(server.services.fileUrl(it), server.services.files.getValue(it)["size"].asLong) })
        app.provide<DownloadManager>().record(Download().apply {
            entityId = id
            entityType = material.type
            this.name = name
            downloadable = material
        })
        return material
    }

    private fun fileOf(part: Downloadable) = File(AndroidSimpleFilesDirNamingRule(app).getFilenameFromDownloadable(part))

    private fun progressNotification(): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(DownloadsProgressListener.NOTIFICATION_ID)

    @Test
    fun materialDownloadsWithItsProgressInANotificationAndIsKeptOnTheDevice() {
        startDownloads()
        val downloads = app.provide<DownloadManager>()
        val course = material(7, "Sales course", "sales-course.mp4")

        downloads.download(course)

        val shown = waitFor(15) { progressNotification()?.takeIf { it.extras.getInt(Notification.EXTRA_PROGRESS) > 0 } }
        assertEquals("Sales course", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
        assertEquals("downloading", downloads.getStatus(course))

        waitFor(15) { downloads.getStatus(course).takeIf { it == "download" } }
        assertEquals(1_500_000L, fileOf(course.innerContent[0]).length())
        assertTrue(server.calls.contains("GET files/sales-course.mp4"))
        waitUntil(15) { progressNotification() == null }
    }

    @Test
    fun queuedMaterialIsFoundByItsClassAndRemovedWithItsFiles() {
        val service = startDownloads()
        val downloads = app.provide<DownloadManager>()
        val course = material(7, "Sales course", "sales-course.mp4")
        val welcome = material(9, "Welcome", "welcome.mp4")
        downloads.download(course)
        downloads.download(welcome)
        waitFor(15) { progressNotification() }

        assertEquals(listOf(7, 9), service.queue.map { it.id })
        assertSame(welcome, service.getDownloadableFromQueue(9, Material::class.java))
        assertNull(service.getDownloadableFromQueue(9, SimpleUrlDownloadable::class.java))
        assertNull(service.getDownloadableFromQueue(8, Material::class.java))

        service.delete(welcome)
        assertEquals(listOf(7), service.queue.map { it.id })
        assertEquals("downloading", downloads.getStatus(course))

        service.delete(course)
        assertTrue(service.queue.isEmpty())
        waitUntil(15) { progressNotification() == null }
        waitUntil(15) { !File(fileOf(course.innerContent[0]).path + ".part").exists() }
        assertFalse(fileOf(course.innerContent[0]).exists())
        assertEquals("none", downloads.getStatus(course))
    }

    @Test
    fun filesOfDeletedDownloadsAreRemovedByTheScheduledWork() {
        val downloads = app.provide<DownloadManager>()
        val guide = material(8, "Safety guide", "safety-guide.pdf")
        val welcome = material(9, "Welcome", "welcome.mp4")
        listOf(guide, welcome).forEach { fileOf(it.innerContent[0]).apply { parentFile?.mkdirs() }.writeText("offline copy") }
        downloads.getDownload(EntityKey(guide.type, guide.id))!!.apply {
            status = Download.STATUS_DELETED
            deleteTime = System.currentTimeMillis()
            app.provide<DownloadsProvider>().dao.update(this)
        }
        // testers' devices remove deleted downloads at the next run
        DebugChecker().setDebugForTesters(true)
        // an app started by an earlier test in this JVM may have set WorkManager up: set it up anew for this app
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        // Robolectric leaves applicationInfo.processName empty: name the app's process as a device does
        WorkManager.initialize(app, WorkConfiguration.Builder().setExecutor(Executors.newSingleThreadExecutor())
            .setDefaultProcessName(app.packageName).build())

        WorkManagerScheduler().schedule()

        waitUntil(15) { !fileOf(guide.innerContent[0]).exists() }
        assertTrue(fileOf(welcome.innerContent[0]).exists())
        assertNull(downloads.getDownload(EntityKey(guide.type, guide.id)))
        assertEquals("Welcome", downloads.getDownload(EntityKey(welcome.type, welcome.id))?.name)
    }

    private fun configuration() = runBlocking {
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        app.provide<ConfigurationManager>().apply {
            updateConfiguration(1)
            updateModules()
        }
    }

    @Test
    fun fullSyncGoesThroughTheAvailableModulesAndAFailureStaysUntilASyncGoesThrough() {
        configuration()
        val sync = app.provide<FullSyncService>()
        val heard = mutableListOf<String>()
        val listener = object : FullSyncListener {
            override fun onSyncFinished() { heard += "finished" }
            override fun onSyncNotNeeded() { heard += "not needed" }
            override fun onSyncFailed() { heard += "failed" }
            override fun onSyncError() { heard += "error" }
        }
        sync.addListener(listener)

        sync.sync()
        waitFor(15) { heard.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("finished"), heard)
        // the gift store (6) is not available
        assertEquals(listOf(1, 2, 3, 4, 5), ServicesTestBindings.synced)

        heard.clear()
        ServicesTestBindings.synced.clear()
        ServicesTestBindings.failing += 3
        sync.sync()
        waitFor(15) { heard.takeIf { it.size == 2 } }
        assertEquals(listOf("error", "failed"), heard)
        assertEquals(listOf(1, 2, 3, 4, 5), ServicesTestBindings.synced)
        heard.clear()
        sync.refreshUpdateState(listener)
        assertEquals(listOf("failed"), heard)

        heard.clear()
        ServicesTestBindings.failing.clear()
        sync.sync()
        waitFor(15) { heard.takeIf { it.isNotEmpty() } }
        sync.refreshUpdateState()
        assertEquals(listOf("finished", "not needed"), heard)

        // offline nothing is synchronized
        heard.clear()
        ServicesTestBindings.synced.clear()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        sync.sync()
        waitFor(15) { heard.takeIf { it.size == 2 } }
        assertEquals(listOf("error", "failed"), heard)
        assertTrue(ServicesTestBindings.synced.isEmpty())
    }

    @Test
    fun modulesAreAvailableAndNamedAsTheConfigurationSays() {
        configuration()
        val availability = app.provide<ModuleAvailabilityProvider>()
        assertTrue(availability.isModuleAvailable(3))
        assertFalse(availability.isModuleAvailable(6))
        assertFalse(availability.isModuleAvailable(99))
        assertTrue(availability.isModuleAvailable("events"))
        assertFalse(availability.isModuleAvailable("shop"))
        assertFalse(availability.isModuleAvailable("kpi"))

        val descriptions = app.provide<ModuleDescriptionProvider>()
        assertEquals("Library", descriptions.getModuleDescription(3)?.title)
        assertEquals("Events", descriptions.getModuleDescription("events")?.title)
        assertNotEquals(null, descriptions.getModuleDescription(6))
        assertNull(descriptions.getModuleDescription("kpi"))
    }
}
