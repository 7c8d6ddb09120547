package com.elberex.attestation

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import server.ApiCall
import server.StandInServer
import videoservice.VideoService

/**
 * Evaluations as the app shows them (O1-O6): started from the launcher, signed in with the
 * stand-in's first account (anna), company 1 given the evaluations (23) and competencies (24)
 * modules; opened from the side menu or by their public links. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class EvaluationsAppJobsTest : WholeAppTest() {

    /** Anna's statistics as the data gives them, put back after each test. */
    private val annasStatistics = listOf("tests", "interviews", "competencies").associateWith { HashMap(server.evaluations.stats(it, 1)) }

    @Before
    fun evaluationModules() {
        val modules = server.core.companies.getValue(1).getAsJsonArray("modules")
        listOf(
            """{"id": 23, "type": "evaluations", "title": "Evaluations", "available": true, "order": 8, "default_settings": {}}""",
            """{"id": 24, "type": "competencies", "title": "Competencies", "available": true, "order": 9, "default_settings": {}}"""
        ).map { JsonParser.parseString(it).asJsonObject }.forEach { module ->
            if (modules.none { it.asJsonObject["id"] == module["id"] }) added += module["id"].asInt.also { modules.add(module) }
        }
    }

    /** The modules this class gave the company. */
    private val added = mutableListOf<Int>()

    @After
    fun withoutEvaluationModules() {
        server.core.companies.getValue(1).getAsJsonArray("modules").removeAll { it.asJsonObject["id"].asInt in added }
        annasStatistics.forEach { (kind, stats) -> server.evaluations.stats(kind, 1).apply { clear(); putAll(stats) } }
        VideoService.reset()
    }

    private fun open(link: String, text: String): MainActivity {
        val main = driver.startSignedIn()
        driver.launch(link)
        shows(main, text)
        return main
    }

    private fun shows(activity: Activity, vararg texts: String) =
        driver.waitFor { driver.visibleText(activity).takeIf { shown -> texts.all { it in shown } } }

    /** Taps the shown view with [text] (its clickable parent). */
    private fun tap(main: MainActivity, text: String) {
        var view: View = driver.waitFor { driver.viewWithText(main.window.decorView, text) }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Taps [text] until the screen shows [expected] (a row's tap is wired once its data has come). */
    private fun tapFor(main: MainActivity, text: String, vararg expected: String) {
        repeat(TRIES) {
            tap(main, text)
            try {
                driver.waitFor(2) { driver.visibleText(main).takeIf { shown -> expected.all { it in shown } } }
                return
            } catch (e: AssertionError) {
            }
        }
        shows(main, *expected)
    }

    private fun openMenuItem(main: MainActivity, title: String) {
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        tap(main, title)
    }

    /** Test 101 from its details: the first answer on each of its two pages, then Finish. */
    private fun takeProductKnowledge(main: MainActivity) {
        tap(main, "Start")
        tap(main, "Elberex One")
        tap(main, "Check")
        tap(main, "Next")
        tap(main, "Elberex One")
        tap(main, "Finish")
    }

    // ---- O1: the evaluations' tabs from the side menu

    @Test
    fun theMenuOpensTheEvaluationsTabsWithTheirLists() {
        val main = driver.startSignedIn()
        openMenuItem(main, "Evaluations")
        // The surveys' tab first, by level; then the tests'.
        shows(main, "Competencies", "Feedback", "Onboarding survey")
        main.findViewById<ViewPager>(R.id.pager)!!.setCurrentItem(1, false)
        shows(main, "Basics", "Product knowledge")
        assertTrue(server.calls.contains("GET tests"))
        assertTrue(server.calls.contains("GET interviews"))
        tap(main, "Product knowledge")
        shows(main, "2 questions", "Attempt 0 of 3")
    }

    // ---- O2: a test taken

    @Test
    fun aTestIsTakenAndItsResultSent() {
        val main = open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        takeProductKnowledge(main)
        shows(main, "Your result: 50%")
        driver.waitFor { server.calls.firstOrNull { it == "POST tests/statistic" } }
        assertEquals(1, server.evaluations.stats("tests", 1).getValue(101)["current_turn"].asInt)
    }

    // ---- O3: a survey taken

    @Test
    fun aSurveyIsTakenAndItsAnswersSent() {
        val main = open("https://learn.example.com/1/evaluations/interviews/201", "Take the survey")
        tapFor(main, "Take the survey", "1. How clear were your tasks?")
        tap(main, "Clear")
        tap(main, "Check")
        tap(main, "Next")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
            .setText("More time with the team")
        tap(main, "Finish")
        shows(main, "Thank you! Your answers have been sent.")
        driver.waitFor { server.calls.firstOrNull { it == "POST interviews/statistic" } }
    }

    // ---- O4: a competency test

    @Test
    fun aCompetencyTestTellsItsQuestionsAndItsResultIsScoredByTheServer() {
        val main = open("https://learn.example.com/1/evaluations/competencies/301", "Leadership")
        shows(main, "2 questions", "15 minutes", "Attempt 0 of 2")
        tap(main, "Start")
        tap(main, "Agree on a new date and checkpoints")
        tap(main, "Check")
        tap(main, "Next")
        tap(main, "Explain the reasons to the team")
        tap(main, "Finish")
        shows(main, "Your result: 100%")
        assertTrue(server.calls.contains("POST competencies/tests/301/statistic"))
    }

    // ---- O5: a test finished off line reaches the server once the device is on line again

    @Test
    fun aTestFinishedOffLineIsSentByTheNextFullSync() {
        var offLine = false
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null

            // Off line no call gets through: each is cut before its answer.
            override fun gate(call: ApiCall): MockResponse? =
                if (offLine) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) else null
        })
        val main = open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        offLine = true
        disconnectNetwork(app)
        takeProductKnowledge(main)
        shows(main, "Your result: 50%")
        assertFalse(server.evaluations.stats("tests", 1).containsKey(101))
        offLine = false
        connectNetwork(app)
        // The side menu's sync.
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.icon_sync)!!.performClick()
        driver.waitFor { server.evaluations.stats("tests", 1)[101]?.takeIf { it["current_turn"].asInt == 1 } }
    }

    // ---- O6: a running video meeting keeps a test from starting

    @Test
    fun aRunningVideoMeetingKeepsATestFromStarting() {
        val main = open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        VideoService.initialize("app-key", "app-secret")
        VideoService.joinMeeting("845 221 907", "1234", "Anna Smith")
        tap(main, "Start")
        shows(main, driver.string("common_unable_to_open_zoom_meeting_in_progress_toast"))
        assertFalse("Check" in driver.visibleText(main))
        VideoService.leaveCurrentMeeting()
        tap(main, "Start")
        shows(main, "Check")
    }

    private companion object {
        const val TRIES = 10
    }
}
