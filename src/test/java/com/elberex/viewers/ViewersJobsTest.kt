package com.elberex.core.viewers

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.StringProvider
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.screens.details_bottom_sheet.BottomSheetDetailsScreen
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.filter.FilterScreenArguments
import com.elberex.core.screens.pdf.PdfAndroidScreen
import com.elberex.core.screens.pdf.PdfArguments
import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.core.screens.presentation.scorm.ScormScreen
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.video_quality.QualityController
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeListener
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeChangeType
import com.elberex.core.screens.videoplayer.volume_chahge_manager.VolumeStateChangeManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.Screen
import com.elberex.testing.StandInApp
import com.elberex.testing.signInAsAnna
import io.noties.markwon.core.spans.StrongEmphasisSpan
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
import com.elberex.testing.waitFor
import com.elberex.testing.waitUntil

/**
 * The shared viewers (Z1-Z5) through their screens as a module's router opens them, their files
 * and settings coming from the backend stand-in: a PDF, a SCORM package in the web player, the
 * video quality, speed aside, and volume keys, the filter screen and the details sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ViewersJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server

    /** The tasks of a list, filtered by state, as an area's list screen hands them to the filter. */
    class StateFilter : Filter<String> {
        val all = FilterOption("All")
        val done = FilterOption("Done")
        val open = FilterOption("Open")

        override fun apply(items: List<String>, arguments: List<FilterOption>): List<String> = when {
            arguments.contains(done) -> items.filter { it.endsWith("(done)") }
            arguments.contains(open) -> items.filterNot { it.endsWith("(done)") }
            else -> items
        }

        override fun createOptions(items: List<String>) =
            FilterGroup("State", "Which tasks to show", FilterGroup.Type.Single(), listOf(all, done, open))
    }

    @Before
    fun setUp() = runBlocking {
        app.assembly.addDependencyContainer(ViewersTestBindings(app))
        signInAsAnna(app)
        app.provide<ConfigurationManager>().updateConfiguration(1)
    }

    /** Back as the module activity passes it: the router may take it, else the screen goes. */
    private fun pressBack(router: ViewersRouter) {
        if (!router.performOnBack()) router.back()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
    }

    @Test
    fun pdfIsFetchedFromTheServerShownAndItsDownloadedCopyRemovedOnBack() {
        val url = server.services.fileUrl("safety-guide.pdf")
        val router = ViewersRouter()
        router.startBottomSheetDescription("Safety", "Read the guide")
        router.forward(PdfAndroidScreen::class.java, PdfArguments("Safety guide", url, sharePdf = true))

        val pdf = showCurrent<PdfAndroidScreen>(router, viewersActivity())
        val file = pdf.interactor.getFile(url)
        // the main looper waits until back: PDFView can't draw here (pdfium is native), and its load
        // error would close the screen first
        repeat(500) { if (file.length() != 150_000L) Thread.sleep(20) }
        assertEquals(150_000L, file.length())
        assertTrue(server.calls.contains("GET files/safety-guide.pdf"))

        pressBack(router)
        assertFalse("the copy fetched for viewing is removed on back", file.exists())
    }

    @Test
    fun scormPackageOnTheServerPlaysInTheWebPlayerReportsProgressAndCloses() {
        val progress = mutableListOf<String>()
        val router = ViewersRouter()
        router.startBottomSheetDescription("Course", "About the course")
        router.forward(
            ScormScreen::class.java,
            ScormArguments("Sales course", "https://learn.example.com/scorm/course-1/", "{\"lesson\":1}", true,
                "https://learn.example.com/1/learning_programs/2/7", null, scormDataUpdate = { progress += it })
        )

        val scorm = showCurrent<ScormScreen>(router, viewersActivity())
        val webView = scorm.view.root.findViewById<WebView>(R_2.id.web_layout)
        val opened = waitFor { shadowOf(webView).lastLoadedUrl }
        assertEquals(app.provide<StringProvider>().getScormWebLink() + "?courseDirectory=/scorm/course-1/&mode=normal", opened)

        val player = waitFor { shadowOf(webView).getJavascriptInterface("appInterface") as? ScormAndroidView.WebAppInterface }
        assertEquals("{\"lesson\":1}", player.getMessage())
        player.postMessage("{\"data\":{\"lesson\":2}}")
        assertEquals(listOf("{\"data\":{\"lesson\":2}}"), progress)
        assertEquals("{\"lesson\":2}", player.getMessage())

        player.onFinish()
        waitUntil(5) { router.currentScreen is BottomSheetDetailsScreen }
    }

    @Test
    fun chosenVideoQualityIsKeptForTheNextVideoAndVolumeKeysReachThePlayerOnScreen() {
        val first = app.provide<QualityController>()
        first.setDownloadedQualityMap(mapOf(Quality.SD to false, Quality.HD to false))
        assertEquals(Quality.SD, first.getCurrentQuality())
        first.setQualityByUser(Quality.HD)
        assertEquals("HD", app.provide<KeyValueStore>().getString("video_quality_by_user"))

        val next = app.provide<QualityController>()
        next.setDownloadedQualityMap(mapOf(Quality.SD to true, Quality.HD to false))
        assertEquals(Quality.HD, next.getCurrentQuality())

        val heard = mutableListOf<VolumeChangeType>()
        val player = object : VolumeChangeListener {
            override fun volumeChanged(type: VolumeChangeType) { heard += type }
        }
        val volume = app.provide<VolumeStateChangeManager>()
        volume.addListener(player)
        volume.addListener(player)
        volume.notify(VolumeChangeType.VOLUME_UP)
        volume.removeListener(player)
        volume.notify(VolumeChangeType.VOLUME_DOWN)
        assertEquals(listOf(VolumeChangeType.VOLUME_UP), heard)
    }

    @Test
    fun filterScreenGivesTheChosenOptionBackToTheListThatOpenedIt() {
        val filter = StateFilter()
        val controller = FilterController<String>().addFilter(filter)
        controller.setSourceItems(listOf("Read the guide (done)", "Pass the test", "Watch the video (done)"))
        val router = ViewersRouter()
        router.startBottomSheetDescription("Tasks", "The list")
        val caller = router.currentScreen!!
        router.forward(FilterScreen::class.java, FilterScreenArguments(controller, "Tasks filter"))

        val screen = showCurrent<FilterScreen>(router, viewersActivity())
        val rows = rowsOf(screen)
        screen.presenter.onComponentClick(rows.single { option(it) === filter.done }, null)
        screen.presenter.onDoneClick()

        // the caller is not built yet: the result waits for it
        val result = Screen::class.java.getDeclaredField("pendingResult").apply { isAccessible = true }.get(caller)
        val applied = (result as FilterResultArguments).filterController
        assertEquals(listOf(filter.done), applied.arguments)
        assertEquals(listOf("Read the guide (done)", "Watch the video (done)"), controller.filteredItems)
        assertTrue(router.currentScreen === caller)
    }

    @Test
    fun detailsSheetShowsTheTitleAndTheMarkdownDescription() {
        val router = ViewersRouter()
        router.startBottomSheetDescription("About the course", "**Safety** first, see [the guide](https://learn.example.com/1/infos/3)")

        val sheet = showCurrent<BottomSheetDetailsScreen>(router, viewersActivity())
        assertEquals("About the course", sheet.view.root.findViewById<TextView>(R_2.id.dialog_title).text.toString())
        val description = sheet.view.root.findViewById<TextView>(R_2.id.dialog_description).text as Spanned
        assertEquals("Safety first, see the guide", description.toString().trim())
        assertTrue(description.getSpans(0, 6, StrongEmphasisSpan::class.java).isNotEmpty())
        assertEquals("the guide", description.getSpans(0, description.length, ClickableSpan::class.java).single()
            .let { description.subSequence(description.getSpanStart(it), description.getSpanEnd(it)).toString() })
    }

    companion object {
        fun rowsOf(screen: FilterScreen): List<ComponentData> {
            val list = screen.view.root.findViewById<androidx.recyclerview.widget.RecyclerView>(R_2.id.list)
            return (list.adapter as com.elberex.core.screens.filter.FilterComponentAdapter).items
        }

        fun option(row: ComponentData): Any? = (row.data[ItemComponent::class.java] as? ItemComponent)?.value
    }
}
