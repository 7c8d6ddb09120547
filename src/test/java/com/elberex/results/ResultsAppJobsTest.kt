package com.elberex.results

import android.app.Activity
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * My results as the app shows them (J1-J4): started from the launcher, signed in with the stand-in's
 * first account (anna), company 1 given the results (20), KPI (21), certificates (22) and evaluations
 * (23) modules; opened from the side menu. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class ResultsAppJobsTest : WholeAppTest() {

    @Before
    fun resultModules() {
        val modules = server.core.companies.getValue(1).getAsJsonArray("modules")
        JsonParser.parseString(
            """[
            {"id": 20, "type": "results", "title": "My results", "available": true, "order": 7, "default_settings": {}},
            {"id": 21, "type": "kpi", "title": "KPI", "available": true, "order": 8,
             "default_settings": {"all_actions_title": "All actions", "balance_title": "Balance", "show_balance_title": true, "show_kpi_dates": true}},
            {"id": 22, "type": "certificates", "title": "Certificates", "available": true, "order": 9, "default_settings": {}},
            {"id": 23, "type": "evaluations", "title": "Evaluations", "available": true, "order": 10, "default_settings": {}}
            ]"""
        ).asJsonArray.map { it.asJsonObject }.forEach { module ->
            if (modules.none { it.asJsonObject["id"] == module["id"] }) added += module["id"].asInt.also { modules.add(module) }
        }
    }

    /** The modules this class gave the company. */
    private val added = mutableListOf<Int>()

    @After
    fun withoutResultModules() {
        server.core.companies.getValue(1).getAsJsonArray("modules").removeAll { it.asJsonObject["id"].asInt in added }
    }

    private fun shows(activity: Activity, vararg texts: String) =
        driver.waitFor { driver.visibleText(activity).takeIf { shown -> texts.all { it in shown } } }

    /** Taps the shown view with [text] (its clickable parent). */
    private fun tap(main: MainActivity, text: String) {
        var view: View = driver.waitFor { driver.viewWithText(main.window.decorView, text) }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** My results from the side menu, on its tab [tab]. */
    private fun openResults(tab: Int): MainActivity {
        val main = driver.startSignedIn()
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        tap(main, "My results")
        shows(main, "Learning", "KPI")
        main.findViewById<ViewPager>(R.id.pager)!!.setCurrentItem(tab, false)
        return main
    }

    // ---- J1, J2: the learning results, synced with the server on the first showing; a program's statistics

    @Test
    fun theLearningTabGroupsTheResultsFromTheServerByStatus() {
        val main = openResults(0)
        // Anna's one test attempt (Safety rules) waits to be checked: not passed yet.
        shows(main, "1 not passed")
        assertTrue(server.calls.contains("GET tests"))
        assertTrue(server.calls.contains("GET tests/statistic"))
        // A learning result opens its statistics: the track's name, when it was started and finished, its progress.
        tap(main, "Learning: First week")
        shows(main, "First week", SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(1700000700 * 1000L)), "100%")
    }

    // ---- J3: certificates

    @Test
    fun theCertificatesTabListsMyCertificates() {
        val main = openResults(2)
        shows(main, "Product knowledge", "01.02.2024", "Negotiation basics")
        assertTrue(server.calls.contains("GET certificates"))
    }

    // ---- J4: KPI

    @Test
    fun theKpiTabShowsTheBalanceAndEachKpi() {
        val main = openResults(1)
        shows(main, "150", "Closed deals", "42", "Customer satisfaction", "92.5")
        assertTrue(server.calls.contains("GET kpi"))
    }
}
