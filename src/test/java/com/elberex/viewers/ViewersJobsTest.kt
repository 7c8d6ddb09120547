package com.elberex.viewers

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.elberex.R
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.details_bottom_sheet.BottomSheetDetailsScreen
import com.elberex.core.screens.filter.FilterScreen
import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.core.screens.presentation.scorm.ScormScreen
import com.elberex.testing.WholeAppTest
import io.noties.markwon.core.spans.StrongEmphasisSpan
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The shared viewers in the app as it starts: a PDF of the knowledge base and the filter of
 * the programs, opened as a user does; the SCORM player and the details sheet, which no module of
 * the stand-in's data opens, through the app's own router of the home screen.
 */
class ViewersJobsTest : WholeAppTest() {

    // ---- a PDF

    @Test
    fun aPdfOfTheLibraryIsFetchedFromTheServerForTheViewer() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Library")
        driver.tap(main, "Company policies")
        driver.tap(main, "Vacation rules")
        driver.tap(main, "Open")

        // The viewer fetches its own copy (PdfInteractor's). pdfium cannot read it on the JVM (a host
        // limit), so the viewer then closes with its error, too soon to be caught on screen here.
        driver.waitFor { File(app.filesDir, "vacation.pdf").takeIf { it.length() > 0 } }
        assertTrue(server.calls.toString(), "GET files/vacation.pdf" in server.calls)
    }

    // ---- a SCORM package

    @Test
    fun scormPackageOnTheServerPlaysInTheWebPlayerReportsProgressAndCloses() {
        val main = driver.startSignedIn()
        val router = main.currentModuleRouter as BaseRouter
        val home = router.currentScreen
        val progress = mutableListOf<String>()
        router.forward(
            ScormScreen::class.java,
            ScormArguments("Sales course", "https://learn.example.com/scorm/course-1/", "{\"lesson\":1}", true,
                "https://learn.example.com/1/learning_programs/2/7", null, scormDataUpdate = { progress += it })
        )

        val scorm = driver.screenOf<ScormScreen>(main)
        val webView = scorm.view.root.findViewById<WebView>(R_2.id.web_layout)
        val opened = driver.waitFor { shadowOf(webView).lastLoadedUrl }
        assertEquals(BaseApp.getApplication().provide<StringProvider>().getScormWebLink() + "?courseDirectory=/scorm/course-1/&mode=normal", opened)

        val player = driver.waitFor { shadowOf(webView).getJavascriptInterface("appInterface") as? ScormAndroidView.WebAppInterface }
        assertEquals("{\"lesson\":1}", player.getMessage())
        player.postMessage("{\"data\":{\"lesson\":2}}")
        assertEquals(listOf("{\"data\":{\"lesson\":2}}"), progress)
        assertEquals("{\"lesson\":2}", player.getMessage())

        player.onFinish()
        driver.waitFor { true.takeIf { router.currentScreen === home } }
    }

    // ---- the filter screen

    @Test
    fun theProgramsFilterKeepsWhatIsTickedUntilCleared() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Programs")
        driver.waitFor { driver.viewWithText(main.window.decorView, "Active listening") }
        fun openFilter(): FilterScreen {
            driver.waitFor { driver.shownViews(main.window.decorView).firstOrNull { it.id == R.id.lp_filter } }.performClick()
            return driver.screenOf<FilterScreen>(main)
        }

        var filter = openFilter()
        // Both types ticked are the same as none: there is nothing to clear.
        driver.tap(filter.view.root, "Tracks")
        driver.shows(main, "Clear")
        driver.tap(filter.view.root, "Programs")
        driver.waitFor { driver.visibleText(main).takeIf { "Clear" !in it.lines() } }
        driver.tap(filter.view.root, "Completed")
        driver.tap(filter.view.root, "Done")
        driver.waitFor { driver.visibleText(main).takeIf { "First week" in it && "Active listening" !in it } }

        filter = openFilter()
        driver.tap(filter.view.root, "Clear")
        driver.tap(filter.view.root, "Done")
        driver.shows(main, "Active listening", "Closing the deal")
    }

    // ---- the details sheet

    @Test
    fun detailsSheetShowsTheTitleAndTheMarkdownDescription() {
        val main = driver.startSignedIn()
        (main.currentModuleRouter as BaseRouter)
            .startBottomSheetDescription("About the course", "**Safety** first, see [the guide](https://learn.example.com/1/infos/3)")

        val sheet = driver.screenOf<BottomSheetDetailsScreen>(main)
        assertEquals("About the course", driver.waitFor { sheet.view.root.findViewById<TextView>(R_2.id.dialog_title) }.text.toString())
        val description = sheet.view.root.findViewById<TextView>(R_2.id.dialog_description).text as Spanned
        assertEquals("Safety first, see the guide", description.toString().trim())
        assertTrue(description.getSpans(0, 6, StrongEmphasisSpan::class.java).isNotEmpty())
        assertEquals("the guide", description.getSpans(0, description.length, ClickableSpan::class.java).single()
            .let { description.subSequence(description.getSpanStart(it), description.getSpanEnd(it)).toString() })
    }
}
