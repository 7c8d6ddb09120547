package com.elberex.core.viewers

import android.webkit.WebView
import android.widget.PopupMenu
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.screens.details_bottom_sheet.BottomSheetDetailsScreen
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.screens.pdf.PdfAndroidScreen
import com.elberex.core.screens.pdf.PdfArguments
import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.core.screens.presentation.scorm.ScormScreen
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.video_quality.QualityController
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.testing.StandInApp
import com.elberex.testing.signInAsAnna
import java.io.File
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
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil

/**
 * The rules the shared viewers rest on: which PDF copy stays and when it may be shared, when a
 * SCORM package counts as finished, which video quality is played, and what a filter counts as
 * no filter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ViewersRulesTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    @Before
    fun setUp() = runBlocking {
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        signInAsAnna(app)
        app.provide<ConfigurationManager>().updateConfiguration(1)
    }

    private fun pressBack(router: ViewersRouter) {
        if (!router.performOnBack()) router.back()
        ShadowLooper.idleMainLooper()
    }

    private fun pdfMenu(screen: PdfAndroidScreen) = PopupMenu(screen.view.activity, screen.view.root).menu.also {
        screen.view.activity.menuInflater.inflate(R_2.menu.menu_share, it)
        screen.view.prepareMenu(it)
    }

    @Test
    fun aPdfAlreadyOnTheDeviceIsShownFromItAndKeptAndSharingFollowsTheArgumentOverTheCompany() {
        val url = server.services.fileUrl("safety-guide.pdf")
        val kept = File(app.filesDir, "safety-guide.pdf").apply { writeBytes(ByteArray(64)) }
        val router = ViewersRouter()
        router.startBottomSheetDescription("Safety", "Read the guide")

        // the company does not allow sharing PDFs
        router.forward(PdfAndroidScreen::class.java, PdfArguments("Safety guide", url))
        val pdf = showCurrent<PdfAndroidScreen>(router, viewersActivity())
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertFalse(server.calls.contains("GET files/safety-guide.pdf"))
        assertFalse(pdfMenu(pdf).findItem(R_2.id.action_share).isVisible)
        pressBack(router)
        assertTrue(kept.exists())

        router.forward(PdfAndroidScreen::class.java, PdfArguments("Safety guide", url, sharePdf = true))
        val shared = showCurrent<PdfAndroidScreen>(router, viewersActivity())
        val menu = pdfMenu(shared)
        assertTrue(menu.findItem(R_2.id.action_share).isVisible)
        assertTrue(menu.findItem(R_2.id.action_download).isVisible)
    }

    @Test
    fun aReloadsFinishIsNotTheEndAndBackWaitsForThePackageToSaveItsProgress() {
        val router = ViewersRouter()
        router.startBottomSheetDescription("Course", "About the course")
        router.forward(
            ScormScreen::class.java,
            ScormArguments("Sales course", "https://learn.example.com/scorm/course-1/", null, true,
                "https://learn.example.com/1/learning_programs/2/7", null, scormDataUpdate = {})
        )
        val scorm = showCurrent<ScormScreen>(router, viewersActivity())
        val webView = scorm.view.root.findViewById<WebView>(R_2.id.web_layout)
        val player = waitFor { shadowOf(webView).getJavascriptInterface("appInterface") as? ScormAndroidView.WebAppInterface }
        assertEquals("{}", player.getMessage())

        scorm.presenter.onRefreshClick()
        player.onFinish()
        repeat(125) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(router.currentScreen is ScormScreen)

        pressBack(router)
        assertEquals("javascript:ssla.finish()", shadowOf(webView).lastLoadedUrl)
        assertTrue(router.currentScreen is ScormScreen)
        player.onFinish()
        waitUntil(5) { router.currentScreen is BottomSheetDetailsScreen }
    }

    @Test
    fun playedQualityFallsBackToWhatTheVideoOffersAndPrefersADownloadedOne() {
        val store = app.provide<KeyValueStore>()
        store.setString("video_quality_by_user", "HD")

        val sdOnly = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to false)) }
        assertEquals(Quality.SD, sdOnly.getCurrentQuality())
        val nothingOffered = app.provide<QualityController>()
        assertEquals(Quality.SD, nothingOffered.getCurrentQuality())

        val hdDownloaded = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to false, Quality.HD to true)) }
        assertEquals(Quality.HD, hdDownloaded.getDownloadedQuality())
        val bothDownloaded = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to true, Quality.HD to true)) }
        assertEquals(Quality.SD, bothDownloaded.getDownloadedQuality())

        bothDownloaded.clearQuality()
        assertEquals("SD", store.getString("video_quality_by_user"))
    }

    /** Two groups: a state (one of) and the kinds of material (any of, all picked counting as none). */
    class TaskFilter : Filter<String> {
        val all = FilterOption("All")
        val done = FilterOption("Done")
        val video = FilterOption("Video")
        val text = FilterOption("Text")

        override fun apply(items: List<String>, arguments: List<FilterOption>) = items

        override fun createOptions(items: List<String>) =
            FilterGroup("State", null, FilterGroup.Type.Single(), listOf(all, done))
    }

    class KindFilter(private val options: TaskFilter) : Filter<String> {
        override fun apply(items: List<String>, arguments: List<FilterOption>) = items
        override fun createOptions(items: List<String>) =
            FilterGroup("Kind", null, FilterGroup.Type.Multiple(), listOf(options.video, options.text))
    }

    @Test
    fun defaultsAllPickedKindsAndClearingCountAsNoFilter() {
        val options = TaskFilter()
        val controller = FilterController<String>().addFilter(options).addFilter(KindFilter(options))
        controller.setArguments(listOf(options.done))
        val router = ViewersRouter()
        router.startBottomSheetDescription("Tasks", "The list")
        router.forward(FilterScreen::class.java, FilterScreenArguments(controller))
        val screen = showCurrent<FilterScreen>(router, viewersActivity())
        val rows = ViewersJobsTest.rowsOf(screen)
        fun row(option: FilterOption) = rows.single { ViewersJobsTest.option(it) === option }

        // both kinds picked: the same as none
        screen.presenter.onComponentClick(row(options.video), null)
        screen.presenter.onComponentClick(row(options.text), null)
        screen.presenter.onDoneClick()
        assertEquals(listOf(options.done), controller.arguments)

        router.forward(FilterScreen::class.java, FilterScreenArguments(controller))
        val again = showCurrent<FilterScreen>(router, viewersActivity())
        again.presenter.onClearClick()
        again.presenter.onDoneClick()
        assertFalse(controller.hasFilters())
    }
}
