package com.elberex.info

import android.app.Activity
import android.net.Uri
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.widget.PopupMenu
import com.elberex.core.app.BaseApp
import com.elberex.core.services.DownloadManager
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.viewers.ViewersTestBindings
import com.elberex.core.viewers.showCurrent
import com.elberex.core.viewers.viewersActivity
import com.elberex.feature_api.FeatureDependencies
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.screens.interactive.InteractiveCatalogAndroidScreen
import com.elberex.info.screens.materials.MaterialsAndroidScreen
import com.elberex.info.services.repo.InfoRepository
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.services.ServicesTestBindings
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.services.DownloadServiceProvider
import com.elberex.testing.StandInApp
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.elberex.testing.signInAsAnna
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs

/**
 * The knowledge base's screens through the info router, against the backend stand-in: an
 * interactive HTML catalog is fetched, unpacked, shown from the device and kept as a favorite
 * (L3); a category's materials are all downloaded from its menu, cancelled, and deleted (L5).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class InfoCatalogJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun signIn() {
        connectNetwork(app)
        // A device with room to spare (8 GB free) where the app keeps its files
        listOfNotNull(app.filesDir, app.getExternalFilesDir(null)).forEach { ShadowStatFs.registerStats(it, 4_000_000, 2_000_000, 2_000_000) }
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        app.assembly.addDependencyContainer(ServicesTestBindings(app))
        signInAsAnna(app)
        runBlocking { app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() } }
        // What the router does first: the feature registers its providers
        InfoFeatureHolder.get(object : FeatureDependencies {})
        runBlocking { app.provide<InfoRepository>().fetchAll() }
    }

    private fun texts(activity: Activity): List<String> {
        fun of(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { of(view.getChildAt(it)) }
            else -> emptyList()
        }
        return of(activity.window.decorView)
    }

    private fun openCatalog(activity: Activity): InteractiveCatalogAndroidScreen {
        val router = InfoAndroidRouter(Router())
        router.startInteractiveCatalogScreen(3)
        return showCurrent(router, activity)
    }

    private fun webViewOf(screen: InteractiveCatalogAndroidScreen): WebView = screen.view.root.findViewById(R_2.id.webViewHtml)

    /** The page the catalog's WebView asks for, as the app's asset loader answers it from the device. */
    private fun pageAt(url: String): String =
        app.provide<WebViewAssetLoaderProvider>().assetLoader.shouldInterceptRequest(Uri.parse(url))!!.data.reader().readText()

    @Test
    fun interactiveCatalogIsFetchedUnpackedShownFromTheDeviceAndKeptAsAFavorite() {
        val activity = viewersActivity()
        val catalog = openCatalog(activity)
        val webView = webViewOf(catalog)

        val opened = waitFor(15) { shadowOf(webView).lastLoadedUrl }
        // A phone takes the catalog's mobile site
        assertTrue(server.calls.contains("GET files/tour-mobile.zip"))
        assertTrue(opened, opened.startsWith("https://appassets.androidplatform.net/local/") && opened.endsWith("_site/index.html"))
        assertTrue(pageAt(opened).contains("<h1>Interactive store tour</h1>"))
        assertTrue(pageAt(opened.replace("index.html", "pages/shelves.html")).contains("shelves"))
        assertEquals("Interactive store tour", catalog.view.root.findViewById<androidx.appcompat.widget.Toolbar>(R_2.id.toolbar).title)

        // The site is shown: the catalog counts as viewed and no longer new, sent with the next request
        shadowOf(webView).webChromeClient!!.onProgressChanged(webView, 100)
        waitUntil { app.provide<InfoCompoundProvider>().getPendingCategoryIsNew().isNotEmpty() }
        runBlocking { app.provide<InfoRepository>().fetchAll() }
        assertEquals(listOf("category:3"), server.info.cleared[1])
        assertTrue(server.info.views[1]!!.getValue("category:3") > 0)

        // The toolbar's bookmark keeps it among the favorites, on the device and on the server
        val favorite = catalog.view.root.findViewById<androidx.appcompat.widget.Toolbar>(R_2.id.toolbar).menu.findItem(R_2.id.favorite)
        activity.runOnUiThread { catalog.view.root.findViewById<androidx.appcompat.widget.Toolbar>(R_2.id.toolbar).menu.performIdentifierAction(favorite.itemId, 0) }
        waitUntil { server.core.favorites[1].orEmpty().any { it["entity_type"].asString == "info_category" && it["entity_id"].asInt == 3 } }
        assertTrue(catalog.interactor.getInteractive(3)!!.isFavorite)
    }

    @Test
    fun aCatalogOnTheDeviceOpensOfflineWhileOneNeverFetchedAsksToBeDownloadedFirst() {
        disconnectNetwork(app)
        val offline = viewersActivity()
        val never = openCatalog(offline)
        waitUntil { app.getString(R_2.string.common_download_hint_text) in texts(offline) }
        assertEquals(null, shadowOf(webViewOf(never)).lastLoadedUrl)
        assertFalse(server.calls.contains("GET files/tour-mobile.zip"))

        connectNetwork(app)
        val first = openCatalog(viewersActivity())
        val site = waitFor(15) { shadowOf(webViewOf(first)).lastLoadedUrl }

        disconnectNetwork(app)
        server.calls.clear()
        val again = openCatalog(viewersActivity())
        assertEquals(site, waitFor { shadowOf(webViewOf(again)).lastLoadedUrl })
        assertFalse(server.calls.contains("GET files/tour-mobile.zip"))
    }

    /** The category's materials screen with its menu as the module activity makes it. */
    private class MaterialsOnScreen(val screen: MaterialsAndroidScreen, val menu: Menu) {
        fun item(id: Int) = menu.findItem(id)!!
        fun tap(id: Int) {
            screen.view.onMenuItemSelected(item(id))
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * Shows the router's screen as showCurrent does, but in the frame of the module activities
     * (SingleModuleActivity, MainActivity): their toolbar above the screens' container, which the
     * materials list scrolls with.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <S : Screen<*, *, *, *, *>> showInModuleFrame(router: InfoAndroidRouter, activity: Activity): S {
        val screen = router.currentScreen as S
        val frame = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        frame.addView(ElberexToolbar(activity).apply { id = R_2.id.toolbar })
        val container = CoordinatorLayout(activity)
        frame.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        activity.setContentView(frame)
        screen.view.initAndroidView(container, View(activity).apply { visibility = View.GONE }, activity)
        screen.view.addToContainer(container)
        screen.created()
        screen.showed()
        ShadowLooper.idleMainLooper()
        return screen
    }

    private fun openMaterials(activity: Activity): MaterialsOnScreen {
        val router = InfoAndroidRouter(Router())
        router.startMaterialsListScreen(1)
        val screen = showInModuleFrame<MaterialsAndroidScreen>(router, activity)
        val menu = PopupMenu(activity, screen.view.root).menu
        activity.menuInflater.inflate((screen as Screen<*, *, *, *, *>).view.menuResourceId, menu)
        screen.view.prepareMenu(menu)
        return MaterialsOnScreen(screen, menu)
    }

    private fun startDownloads(): DownloadServiceBinder {
        var ready: DownloadServiceBinder? = null
        DownloadServiceProvider(app).init { ready = it }
        ShadowLooper.idleMainLooper()
        return ready!!
    }

    private fun statuses(): Map<Int, String> {
        val downloads = app.provide<DownloadManager>()
        val materials = app.provide<InfoRepository>().getMaterials(1).filter { it.downloadable != null }
        return materials.associate { it.id to downloads.getStatus(it.downloadable!!) }
    }

    @Test
    fun aCategorysMaterialsAreAllDownloadedFromItsMenuThenDeleted() {
        startDownloads()
        val activity = viewersActivity()
        val materials = openMaterials(activity)
        waitUntil { materials.screen.presenter.materials.isNotEmpty() && materials.item(R_2.id.action_download_all).isVisible }
        // The two files of the category: 4,096 and 600,000 bytes
        assertTrue(materials.item(R_2.id.action_download_all).title.toString(), materials.item(R_2.id.action_download_all).title.endsWith("(589.9 KB)"))
        assertFalse(materials.item(R_2.id.action_delete_downloads).isVisible)

        materials.tap(R_2.id.action_download_all)
        waitFor(20) { statuses().takeIf { s -> s.values.all { it == "download" } } }
        assertTrue(server.calls.containsAll(listOf("GET files/vacation.pdf", "GET files/sick-leave.pdf")))
        waitUntil { materials.item(R_2.id.action_delete_downloads).isVisible && !materials.item(R_2.id.action_download_all).isVisible }

        materials.tap(R_2.id.action_delete_downloads)
        assertEquals(mapOf(101 to "none", 102 to "none"), statuses())
        assertTrue(app.getString(R_2.string.common_downloads_deleted_text) in texts(activity))
        assertTrue(materials.item(R_2.id.action_download_all).isVisible)
    }

    @Test
    fun cancellingAllStopsTheDownloadsInProgressAndKeepsTheFinishedOnes() {
        startDownloads()
        val activity = viewersActivity()
        val materials = openMaterials(activity)
        waitUntil { materials.item(R_2.id.action_download_all).isVisible }

        materials.tap(R_2.id.action_download_all)
        // The small file is done while the large one (200 KB a second) still comes
        waitFor(20) { statuses().takeIf { it[101] == "download" && it[102] != "download" } }
        waitUntil { materials.item(R_2.id.action_cancel_all).isVisible }

        materials.tap(R_2.id.action_cancel_all)
        waitUntil { app.getString(R_2.string.common_downloads_downloading_cancelled_alert) in texts(activity) }
        assertEquals(mapOf(101 to "download", 102 to "none"), statuses())
        assertFalse(materials.item(R_2.id.action_cancel_all).isVisible)
        assertTrue(materials.item(R_2.id.action_download_all).isVisible)
    }
}
