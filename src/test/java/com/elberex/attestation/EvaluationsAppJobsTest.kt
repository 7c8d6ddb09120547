package com.elberex.attestation

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import videoservice.VideoService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Evaluations as the app shows them: started from the launcher, signed in with the
 * stand-in's first account (anna), company 1 given the evaluations (23) and competencies (24)
 * modules; opened from the side menu or by their public links. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class EvaluationsAppJobsTest : WholeAppTest() {

    @After
    fun withoutMeeting() {
        VideoService.reset()
    }

    /** Test 101 from its details: the first answer on each of its two pages, then Finish. */
    private fun takeProductKnowledge(main: MainActivity) {
        driver.tap(main, "Start")
        driver.shows(main, "1 of 2")
        // The test draws its own toolbar: the app's bar is hidden.
        assertFalse(main.supportActionBar!!.isShowing)
        driver.tap(main, "Elberex One")
        driver.tap(main, "Check")
        driver.tap(main, "Next")
        driver.tap(main, "Elberex One")
        driver.tap(main, "Finish")
    }

    /** Survey 201 from its details: "Clear" on the first page, a written answer on the second, then Finish. */
    private fun takeOnboardingSurvey(main: MainActivity) {
        driver.tapFor(main, "Take the survey", "1. How clear were your tasks?")
        // The survey draws its own toolbar: the app's bar is hidden.
        assertFalse(main.supportActionBar!!.isShowing)
        driver.tap(main, "Clear")
        driver.tap(main, "Check")
        // A survey has no right answers: the checked answer shows as given.
        driver.shows(main, "Answer given")
        assertFalse("Correct" in driver.visibleText(main))
        driver.tap(main, "Next")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
            .setText("More time with the team")
        driver.tap(main, "Finish")
    }

    /** Whether tab [i]'s title ends in the dot of news (the dot unmarked tabs carry is transparent). */
    private fun marked(main: MainActivity, i: Int) = driver.tabMarked(main, i) == true

    // ---- the evaluations' tabs from the side menu

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMenuOpensTheEvaluationsTabsWithTheirLists() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Evaluations")
        // The surveys' tab first, by level; then the tests'.
        driver.shows(main, "Competencies", "Feedback", "Onboarding survey")
        // The bar reads the module's name, as the side menu does.
        assertEquals("Evaluations", main.supportActionBar!!.title.toString())
        // Its row shows what its list gives: the new mark and its questions.
        driver.shows(main, "New", "2 questions")
        // Each tab holds a new item, so each title ends in the dot of news; the tabs keep their height.
        driver.waitFor { (0..2).all { marked(main, it) }.takeIf { it } }
        assertEquals(48, main.findViewById<TabLayout>(R.id.tabs)!!.height)
        // Each title reads whole on one line with its dot.
        assertTrue(driver.shownViews(main.findViewById(R.id.tabs)!!).filterIsInstance<TextView>().all { it.lineCount == 1 })
        main.findViewById<ViewPager>(R.id.pager)!!.setCurrentItem(1, false)
        driver.shows(main, "Basics", "Product knowledge", "0 of 3 attempts, 0 of 4 points", "On checking", "Complete the previous level to open it")
        assertTrue(server.calls.contains("GET tests"))
        assertTrue(server.calls.contains("GET interviews"))
        driver.tap(main, "Product knowledge")
        driver.shows(main, "2 questions", "Attempt 0 of 3")
    }

    // ---- a test taken

    @Test
    fun aTestIsTakenAndItsResultSent() {
        val main = driver.open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        takeProductKnowledge(main)
        // Its pass mark is 50%, as the tests' list judges it.
        driver.shows(main, "Your result: 50%", "Well done! You passed the test.", "Try again")
        driver.waitFor { server.calls.firstOrNull { it == "POST tests/statistic" } }
        assertEquals(1, server.evaluations.stats("tests", 1).getValue(101)["current_turn"].asInt)
        // Back goes where Exit goes, to the test's details; the list's sync after it sends no attempt again
        main.onBackPressed()
        driver.shows(main, "Attempt 1 of 3", "Start")
        val passes = server.calls.count { it == "GET tests/statistic" }
        driver.openModule(main, "Evaluations")
        driver.waitFor { server.calls.count { it == "GET tests/statistic" }.takeIf { it > passes } }
        assertEquals(listOf("tests 101"), server.evaluations.posts)
    }

    // ---- a test on checking

    @Test
    fun aTestOnCheckingOffersNoNewAttempt() {
        // Safety rules (102, one open question) with three attempts, none taken yet.
        server.evaluations.tests.first { it["id"].asInt == 102 }.addProperty("turns_count", 3)
        server.evaluations.stats("tests", 1).remove(102)
        val main = driver.open("https://learn.example.com/1/evaluations/tests/102", "Safety rules")
        driver.tap(main, "Start")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
            .setText("Leave by the stairs")
        driver.tap(main, "Finish")
        // A person checks the answer: no new attempt meanwhile, on the result nor on the details.
        driver.shows(main, "Your answers are being checked")
        assertFalse("Try again" in driver.visibleText(main))
        main.onBackPressed()
        driver.shows(main, "Attempt 1 of 3", "On checking")
        assertFalse("Start" in driver.visibleText(main).lines())
    }

    // ---- the device's Back in the middle of a test

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backWithAnAnswerGivenAsksFirstAndTheStoppedAttemptIsSent() {
        val main = driver.open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        driver.showsHomeBar(main)
        driver.tap(main, "Start")
        driver.tap(main, "Elberex One")
        main.onBackPressed()
        driver.shows(main, driver.string("common_alert_message_cancel_final_test"))
        driver.tap(driver.dialog()!!.window!!.decorView, "OK")
        driver.waitFor { server.calls.firstOrNull { it == "POST tests/statistic" } }
        driver.shows(main, "Attempt 1 of 3")
        // Back at the link's home, the test's details, under the home's bar
        driver.showsHomeBar(main)
    }

    // ---- a question checked with no answer

    @Test
    fun aQuestionCheckedWithNoAnswerTakesNoAnswerAfter() {
        val main = driver.open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        driver.tap(main, "Start")
        driver.tap(main, "Check")
        driver.shows(main, "No answer")
        // Its options are locked: a finger's touch on one (performClick would skip the lock) chooses nothing.
        val option = driver.viewWithText(main.window.decorView, "Elberex Desk")!!
        val at = IntArray(2).also { option.getLocationInWindow(it) }
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at[0] + 10f, at[1] + 10f, 0))
            driver.step(50)
        }
        driver.step(500)
        assertFalse(option.isSelected)
        assertTrue("No answer" in driver.visibleText(main))
    }

    // ---- a survey taken

    @Test
    fun aSurveyIsTakenAndItsAnswersSent() {
        val main = driver.open("https://learn.example.com/1/evaluations/interviews/201", "Take the survey")
        takeOnboardingSurvey(main)
        driver.shows(main, "Thank you! Your answers have been sent.")
        driver.waitFor { server.calls.firstOrNull { it == "POST interviews/statistic" } }
        // Back goes where Exit goes (here, opened by a link, the survey's details)
        main.onBackPressed()
        driver.shows(main, "You have taken this survey")
        // Answered, the survey is new no more: the menu counts the test and the competency test, and only the surveys' tab loses its dot.
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        driver.waitFor { (driver.viewWithText(main.findViewById(R.id.drawer_menu_recycler_view), "Evaluations")?.parent as? View)
            ?.findViewById<TextView>(R.id.drawer_menu_item_counter)?.takeIf { it.isShown && it.text.toString() == "2" } }
        driver.openModule(main, "Evaluations")
        driver.waitFor { (!marked(main, 0) && marked(main, 1) && marked(main, 2)).takeIf { it } }
        // Its row's new mark falls too.
        driver.waitFor { driver.visibleText(main).lines().takeIf { "Onboarding survey" in it && "New" !in it } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSurveysExitReturnsToTheEvaluationsUnderTheirOwnBar() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Evaluations")
        driver.showsHomeBar(main)
        driver.tap(main, "Onboarding survey")
        takeOnboardingSurvey(main)
        driver.tap(main, driver.string("common_exit_button"))
        driver.shows(main, "Competencies", "Feedback", "Onboarding survey")
        assertEquals("Evaluations", main.supportActionBar!!.title.toString())
        driver.showsHomeBar(main)
    }

    // ---- a competency test

    /** The competency test Leadership, opened from Evaluations' competencies tab. */
    private fun leadership(): MainActivity {
        val main = driver.startSignedIn()
        driver.openModule(main, "Evaluations")
        driver.showsHomeBar(main)
        // The competencies' tab, the third
        main.findViewById<ViewPager>(R.id.pager)!!.setCurrentItem(2, false)
        driver.tap(main, "Leadership")
        return main
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCompetencyTestTellsItsQuestionsAndItsResultIsScoredByTheServer() {
        val main = leadership()
        driver.shows(main, "2 questions", "15 minutes", "Attempt 0 of 2")
        driver.tap(main, "Start")
        driver.shows(main, "1 of 2")
        assertFalse(main.supportActionBar!!.isShowing)
        driver.tap(main, "Agree on a new date and checkpoints")
        driver.tap(main, "Check")
        driver.tap(main, "Next")
        driver.tap(main, "Explain the reasons to the team")
        driver.tap(main, "Finish")
        // The attempt is dated today.
        driver.shows(main, "Your result: 100%", SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date()))
        assertTrue(server.calls.contains("POST competencies/tests/301/statistic"))
        // Back goes to the evaluations' competencies, whose tab no longer marks Leadership as new
        main.onBackPressed()
        driver.shows(main, "Completed", "Leadership")
        driver.waitFor { (!marked(main, 2) && marked(main, 1)).takeIf { it } }
        driver.showsHomeBar(main)
    }

    // ---- a competency test left by a link

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCompetencyTestLeftByALinkEndsWithItsAnswersAndItsResultIsShownOnBack() {
        val main = leadership()
        driver.tap(main, "Start")
        driver.tap(main, "Agree on a new date and checkpoints")
        // Leaving the app ends the strict test: it is sent while the link's track shows.
        driver.launch("https://learn.example.com/1/lm/2/learning_track/3")
        driver.shows(main, "First week", "3. Sales training")
        driver.waitFor { server.calls.firstOrNull { it == "POST competencies/tests/301/statistic" } }
        main.onBackPressed()
        driver.shows(main, "Leadership", "Your result: 50%")
        // Its answers: each question with the answers given.
        driver.tap(main, "Answers")
        driver.shows(main, "1. A team member misses a deadline. You…", "Agree on a new date and checkpoints")
    }

    // ---- a test finished off line reaches the server once the device is on line again

    @Test
    fun aTestFinishedOffLineIsSentByTheNextFullSync() {
        val main = driver.open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        server.shell.unreachable = true
        disconnectNetwork(app)
        takeProductKnowledge(main)
        driver.shows(main, "Your result: 50%")
        assertFalse(server.evaluations.stats("tests", 1).containsKey(101))
        server.shell.unreachable = false
        connectNetwork(app)
        // The side menu's sync.
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.icon_sync)!!.performClick()
        driver.waitFor { server.evaluations.stats("tests", 1)[101]?.takeIf { it["current_turn"].asInt == 1 } }
    }

    // ---- a running video meeting keeps a test from starting

    @Test
    fun aRunningVideoMeetingKeepsATestFromStarting() {
        val main = driver.open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        VideoService.initialize("app-key", "app-secret")
        VideoService.joinMeeting("845 221 907", "1234", "Anna Smith")
        driver.tap(main, "Start")
        driver.shows(main, driver.string("common_unable_to_open_zoom_meeting_in_progress_toast"))
        assertFalse("Check" in driver.visibleText(main))
        VideoService.leaveCurrentMeeting()
        driver.tap(main, "Start")
        driver.shows(main, "Check")
    }
}
