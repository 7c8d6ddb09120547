package com.elberex.results

import androidx.viewpager.widget.ViewPager
import com.elberex.R
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.github.chrisbanes.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * My results as the app shows them: started from the launcher, signed in with the stand-in's
 * first account (anna), whose company 1 has the results (20), KPI (21), certificates (22) and evaluations
 * (23) modules; opened from the side menu. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class ResultsAppJobsTest : WholeAppTest() {

    /** My results from the side menu, on its tab [tab]. */
    private fun openResults(tab: Int): MainActivity {
        val main = driver.startSignedIn()
        driver.openModule(main, "My results")
        driver.shows(main, "Learning", "KPI")
        main.findViewById<ViewPager>(R.id.pager)!!.setCurrentItem(tab, false)
        return main
    }

    // ---- the learning results, synced with the server on the first showing; a program's statistics

    @Test
    fun theLearningTabGroupsTheResultsFromTheServerByStatus() {
        val main = openResults(0)
        // Anna's test attempt (Safety rules) waits to be checked and her program is half done: not passed yet.
        driver.shows(main, "2 not passed", "Test: Safety rules", "Learning: Active listening")
        assertTrue(server.calls.contains("GET tests"))
        assertTrue(server.calls.contains("GET tests/statistic"))
        // A learning result opens its statistics: the track's name, when it was started and finished, its progress.
        driver.tap(main, "Learning: First week")
        driver.shows(main, "First week", SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(1700000700 * 1000L)), "100%")
    }

    // ---- certificates

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCertificatesTabListsMyCertificates() {
        val main = openResults(2)
        driver.shows(main, "Product knowledge", "01.02.2024", "Welcome aboard")
        assertTrue(server.calls.contains("GET certificates"))
        // A certificate opens its picture, fetched from the server and shown (drawn as a device draws it).
        driver.tap(main, "Product knowledge")
        driver.screenOf<CertificateScreen>(main)
        driver.waitFor { server.calls.firstOrNull { it == "GET results/files/product-knowledge-501.png" } }
        driver.waitFor { main.findViewById<PhotoView>(R.id.image)?.drawable?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 } }
    }

    // ---- KPI

    @Test
    fun theKpiTabShowsTheBalanceAndEachKpi() {
        val main = openResults(1)
        driver.shows(main, "150", "Closed deals", "42", "Customer satisfaction", "92.5", "Updated mar 31, 2024")
        assertTrue(server.calls.contains("GET kpi"))
        // A KPI opens its page with its transactions.
        driver.tap(main, "Closed deals")
        driver.shows(main, "Two contracts signed")
        assertTrue(server.calls.contains("GET kpi/transactions"))
    }

    @Test
    fun aKpiLinkOpensMyResultsOnTheKpiTab() {
        val main = driver.startSignedIn("https://learn.example.com/1/results/kpi")
        driver.shows(main, "Closed deals", "Customer satisfaction")
        assertEquals(1, main.findViewById<ViewPager>(R.id.pager)!!.currentItem)
    }
}
