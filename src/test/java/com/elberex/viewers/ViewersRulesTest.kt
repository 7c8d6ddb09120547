/*
 * Opens the PDF and SCORM screens straight through the signed-in home router and checks them
 * through their menus, the WebView shadow and the server's call log. The quality test opens no
 * screen; it works on QualityController and KeyValueStore taken from the app's provider.
 */
package com.elberex.viewers

import android.webkit.WebView
import android.widget.PopupMenu
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.pdf.PdfAndroidScreen
import com.elberex.core.screens.pdf.PdfArguments
import com.elberex.core.screens.presentation.scorm.ScormAndroidView
import com.elberex.core.screens.presentation.scorm.ScormArguments
import com.elberex.core.screens.presentation.scorm.ScormScreen
import com.elberex.core.screens.videoplayer.video_quality.Quality
import com.elberex.core.screens.videoplayer.video_quality.QualityController
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The rules the shared viewers rest on, in the app as it starts (the screens opened through the
 * app's own router of the home screen): which PDF copy stays and when it may be shared, when a
 * SCORM package counts as finished, and which video quality is played.
 */
class ViewersRulesTest : WholeAppTest() {

    /**
     * Signs in, then returns the main activity and its module router. The cast throws if that
     * router is not a BaseRouter.
     */
    private fun home(): Pair<MainActivity, BaseRouter> =
        driver.startSignedIn().let { it to it.currentModuleRouter as BaseRouter }

    /**
     * A PopupMenu only supplies an empty Menu here. menu_share is inflated first so that
     * prepareMenu finds the items whose visibility it sets, and the test can then read that
     * visibility without an action bar.
     */
    private fun pdfMenu(screen: PdfAndroidScreen) = PopupMenu(screen.view.activity, screen.view.root).menu.also {
        screen.view.activity.menuInflater.inflate(R_2.menu.menu_share, it)
        screen.view.prepareMenu(it)
    }

    @Test
    fun aPdfAlreadyOnTheDeviceIsShownFromItAndKeptAndSharingFollowsTheArgumentOverTheCompany() {
        val (main, router) = home()
        val url = server.services.fileUrl("safety-guide.pdf")
        // The copy is named like the URL's file and placed in filesDir. Its content is never
        // checked.
        val kept = File(app.filesDir, "safety-guide.pdf").apply { writeBytes(ByteArray(64)) }

        // the company does not allow sharing PDFs
        router.forward(PdfAndroidScreen::class.java, PdfArguments("Safety guide", url))
        // taken as it opens: the JVM cannot render the file, and the screen closes on that error
        val pdf = router.currentScreen as PdfAndroidScreen
        // A non-null activity means the screen is attached, so its menu can be prepared.
        driver.waitFor { pdf.view.activity }
        assertFalse(pdfMenu(pdf).findItem(R_2.id.action_share).isVisible)
        // The screen may already have closed itself on the render error. Without this check, back
        // would act on the home screen.
        if (router.currentScreen === pdf) main.onBackPressed()
        // One step lets the back handling run before the call log is read.
        driver.step()
        // No GET for the file shows the copy already on the device was used instead of a download.
        assertFalse(server.calls.toString(), server.calls.contains("GET files/safety-guide.pdf"))
        // The kept copy must also survive the screen closing.
        assertTrue(kept.exists())

        // sharePdf = true turns sharing on even though the company does not allow it.
        router.forward(PdfAndroidScreen::class.java, PdfArguments("Safety guide", url, sharePdf = true))
        val shared = router.currentScreen as PdfAndroidScreen
        driver.waitFor { shared.view.activity }
        val menu = pdfMenu(shared)
        assertTrue(menu.findItem(R_2.id.action_share).isVisible)
        // With sharing on, the download action shows as well.
        assertTrue(menu.findItem(R_2.id.action_download).isVisible)
    }

    @Test
    fun aReloadsFinishIsNotTheEndAndBackWaitsForThePackageToSaveItsProgress() {
        val (main, router) = home()
        val home = router.currentScreen
        router.forward(
            ScormScreen::class.java,
            ScormArguments("Sales course", "https://learn.example.com/scorm/course-1/", null, true,
                "https://learn.example.com/1/learning_programs/2/7", null, scormDataUpdate = {})
        )
        val scorm = driver.screenOf<ScormScreen>(main)
        val webView = scorm.view.root.findViewById<WebView>(R_2.id.web_layout)
        val player = driver.waitFor { shadowOf(webView).getJavascriptInterface("appInterface") as? ScormAndroidView.WebAppInterface }
        // A null progress argument reaches the package as "{}".
        assertEquals("{}", player.getMessage())

        // The finish that follows a reload must not close the player. Ten steps give any posted
        // close a chance to run before the check.
        scorm.presenter.onRefreshClick()
        player.onFinish()
        repeat(10) { driver.step() }
        assertTrue(router.currentScreen is ScormScreen)

        // Back does not close the screen. It loads ssla.finish() into the page, and the screen
        // stays until the package answers with onFinish.
        main.onBackPressed()
        driver.step()
        assertEquals("javascript:ssla.finish()", shadowOf(webView).lastLoadedUrl)
        assertTrue(router.currentScreen is ScormScreen)
        player.onFinish()
        driver.waitFor { true.takeIf { router.currentScreen === home } }
    }

    @Test
    fun playedQualityFallsBackToWhatTheVideoOffersAndPrefersADownloadedOne() {
        // The user's choice is stored under "video_quality_by_user", so it still holds for each
        // controller provided below.
        val app = BaseApp.getApplication()
        val store = app.provide<KeyValueStore>()
        // The user chose HD for an earlier video.
        app.provide<QualityController>().setQualityByUser(Quality.HD)
        assertEquals("HD", store.getString("video_quality_by_user"))
        val both = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to true, Quality.HD to false)) }
        // Each map gives the qualities the video offers and whether each one is downloaded. HD is
        // offered here, so the user's HD is played.
        assertEquals(Quality.HD, both.getCurrentQuality())

        val sdOnly = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to false)) }
        // HD is not offered, so the played quality falls back to SD. With no map set at all, it is
        // also SD.
        assertEquals(Quality.SD, sdOnly.getCurrentQuality())
        val nothingOffered = app.provide<QualityController>()
        assertEquals(Quality.SD, nothingOffered.getCurrentQuality())

        val hdDownloaded = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to false, Quality.HD to true)) }
        // Only HD is downloaded, so HD is the downloaded quality.
        assertEquals(Quality.HD, hdDownloaded.getDownloadedQuality())
        val bothDownloaded = app.provide<QualityController>().apply { setDownloadedQualityMap(mapOf(Quality.SD to true, Quality.HD to true)) }
        // With both downloaded, SD is taken, whatever the user chose.
        assertEquals(Quality.SD, bothDownloaded.getDownloadedQuality())

        // Clearing writes "SD" back to the store; the key is not removed.
        bothDownloaded.clearQuality()
        assertEquals("SD", store.getString("video_quality_by_user"))
    }
}
