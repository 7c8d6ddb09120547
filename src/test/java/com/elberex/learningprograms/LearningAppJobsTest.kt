package com.elberex.learningprograms

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.testing.WholeAppTest
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A learning track and a learning program as the app shows them (D1, D4-D12): started from the
 * launcher, signed in with the stand-in's first account (anna), the learning items module of the
 * stand-in's learning data (company 1's module 2, "Programs") opened by its public links. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class LearningAppJobsTest : WholeAppTest() {

    @After
    fun withoutTestResult() {
        server.learning.materialStatistics.getAsJsonArray("1").removeAll { it.asJsonObject["id"].asInt == 222 }
        server.learning.feedback["learning_program_21"]?.removeAll { it["user_id"].asInt == 1 }
    }

    /** The main screen once [link] (a public link of module 2) shows [text]. */
    private fun open(link: String, text: String): MainActivity {
        val main = driver.startSignedIn()
        driver.launch(link)
        shows(main, text)
        return main
    }

    private fun shows(activity: Activity, vararg texts: String) =
        driver.waitFor { driver.visibleText(activity).takeIf { shown -> texts.all { it in shown } } }

    private inline fun <reified S> screenOf(main: MainActivity): S =
        driver.waitFor { main.currentModuleRouter?.currentScreen as? S }

    // ---- D4: a learning track

    @Test
    fun aTrackShowsItsHeaderProgressAndNodes() {
        val main = open("https://learn.example.com/1/lm/2/learning_track/3", "1 certificate")
        screenOf<TrajectoryDetailsScreen>(main)
        // The header, its certificate row and both programs of the track in their order.
        shows(main, "First week", "1 certificate", "Active listening", "Closing the deal")
        val text = driver.visibleText(main)
        assertTrue(text, text.indexOf("Active listening") < text.indexOf("Closing the deal"))
        assertTrue(server.calls.contains("GET learning-items/learning_track_3/nodes"))
        assertTrue(server.calls.contains("GET learning-items/tracks/learning_track_3/status"))
        // The track is completed: its row says so and nothing is left to start.
        assertTrue(text, "Completed" in text && driver.string("common_trajectories_move_start_training_button") !in text)
    }

    // ---- D5: a learning program

    @Test
    fun aProgramShowsItsSectionsAndMaterials() {
        val main = open("https://learn.example.com/1/lm/2/learning_program/21", "Listening habits")
        screenOf<LearningProgramDetailsScreen>(main)
        // Its section with its material.
        shows(main, "Active listening", "Listening", "Listening habits", "Asking questions")
        // Its progress as its track's row gives it: one of its two materials passed.
        shows(main, "50%")
        assertTrue(server.calls.contains("POST learning-programs"))
        assertTrue(server.calls.contains("POST materials"))
    }

    // ---- D1: the learning list from the side menu

    @Test
    fun theMenuOpensTheLearningListByCategory() {
        val main = driver.startSignedIn()
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        tap(main, "Programs")
        shows(main, "Sales skills", "Active listening", "Closing the deal", "Onboarding", "First week")
        assertTrue(server.calls.contains("POST learning-items"))
    }

    // ---- D12: what was done off line reaches the server once on line

    @Test
    fun aTestTakenOffLineIsSentWhenTheListIsNextFetched() {
        val main = open("https://learn.example.com/1/lm/2/learning_program/22", "Final offer quiz")
        disconnectNetwork(app)
        tap(main, "Final offer quiz")
        tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        tap(main, "Once the buyer's needs are clear")
        tap(main, "Check")
        tap(main, "Next")
        tap(main, "A joke")
        tap(main, "Finish")
        driver.waitFor { driver.dialog() }
        assertFalse(server.calls.contains("POST materials/stat/update"))
        connectNetwork(app)
        main.findViewById<DrawerLayout>(R.id.drawer)!!.openDrawer(GravityCompat.START, false)
        tap(main, "Programs")
        driver.waitFor { server.calls.firstOrNull { it == "POST materials/stat/update" } }
        assertTrue(server.learning.materialStatistics.getAsJsonArray("1").any { it.asJsonObject["id"].asInt == 222 })
    }

    // ---- D6: a long read material

    @Test
    fun aLongReadShowsItsPagesFromTheServer() {
        val main = open("https://learn.example.com/1/lm/2/learning_program/22", "Reading the buyer")
        tap(main, "Reading the buyer")
        // Its first page with the text of the page's file, and the title of the next.
        shows(main, "Opening the talk", "Greet the customer by name.", "Listening")
        assertTrue(server.calls.contains("POST materials/longreads/pages/files"))
        assertTrue(server.calls.contains("GET learning/files/opening-the-talk-1.md"))
    }

    // ---- D7: a material test

    @Test
    fun aTestMaterialIsTakenAndItsResultSent() {
        val main = open("https://learn.example.com/1/lm/2/learning_program/22", "Final offer quiz")
        tap(main, "Final offer quiz")
        tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        // Its questions, fetched with the program's materials, in their order.
        shows(main, "1. When do you make the final offer?")
        assertTrue(server.calls.contains("POST materials/tests/questions"))
        tap(main, "Once the buyer's needs are clear")
        tap(main, "Check")
        tap(main, "Next")
        shows(main, "2. What goes into a final offer?")
        tap(main, "The price")
        tap(main, "The terms")
        tap(main, "Finish")
        shows(main, "Excellent! You answered every question correctly.")
        // The attempt reached the server.
        driver.waitFor { server.calls.firstOrNull { it == "POST materials/stat/update" } }
        val sent = server.learning.materialStatistics.getAsJsonArray("1").map { it.asJsonObject }.first { it["id"].asInt == 222 }
        assertEquals("completed", sent["status"].asString)
    }

    // ---- D9: a program rated and reviewed

    @Test
    fun aProgramIsRatedAndItsReviewSent() {
        val main = open("https://learn.example.com/1/lm/2/learning_program/21", "Listening habits")
        screenOf<LearningProgramDetailsScreen>(main)
        // Four stars on the program's rating bar open the review form; the program has five reviews, seen by all.
        main.findViewById<RatingBar>(R.id.rating_bar)!!.rating = 4f
        shows(main, driver.string("lp_all_users_will_see_text"), "Rate")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
            .setText("Clear and useful")
        tap(main, "Rate")
        val review = driver.waitFor { server.learning.feedback["learning_program_21"]?.firstOrNull { it["user_id"].asInt == 1 } }
        assertEquals(4, review["mark"].asInt)
        assertEquals("Clear and useful", review["comment"].asString)
        // The program's reviews, the new one among them.
        shows(main, "Clear and useful", "Carl Jones", "Useful every day")
        assertTrue(server.calls.contains("GET learning-items/learning_program_21/feedback"))
    }

    // ---- D10: comments of a track

    @Test
    fun aTracksCommentCountOpensItsComments() {
        val main = open("https://learn.example.com/1/lm/2/learning_track/3", "+1")
        // The comments' screen with their count (their rows wait on the screen_comments layout).
        tapFor(main, "+1", "2 comments")
        assertTrue(server.calls.contains("GET learning_track/3/comments"))
    }

    // ---- D8: a track's program passed

    @Test
    fun aPassedProgramOfATrackOffersTheNextProgram() {
        // Anna is on the track and has passed its first program (learning_program_21: materials 211 and 212).
        val statistics = server.learning.modules.getValue(2).getAsJsonObject("statistics").getAsJsonArray("1")
        val track = statistics.map { it.asJsonObject }.first { it["learning_item_id"].asString == "learning_track_3" }
        val program = statistics.map { it.asJsonObject }.first { it["learning_item_id"].asString == "learning_program_21" }
        track.addProperty("status", "in_progress")
        program.addProperty("status", "completed")
        val material = JsonParser.parseString(
            """{"id": 212, "type": "video", "updated_at": 1700000450, "status": "completed", "points": 20, "percent": 100, "start_time": 1700000000, "end_time": 1700000450, "attempt": 1, "is_new": 0}"""
        )
        server.learning.materialStatistics.getAsJsonArray("1").add(material)
        try {
            val main = open("https://learn.example.com/1/lm/2/learning_track/3", "Closing the deal")
            tap(main, "1. Active listening")
            screenOf<LearningProgramDetailsScreen>(main)
            val next = driver.string("common_trajectories_lp_next_go_to_next_program_text")
            shows(main, driver.string("common_trajectories_сompleting_the_lp_of_trajectories_title_text"), next)
            assertTrue(server.calls.contains("GET learning-items/tracks/learning_track_3/status"))
            tap(driver.dialog()!!.window!!.decorView, next)
            // The track's next program opens.
            shows(main, "Reading the buyer")
        } finally {
            track.addProperty("status", "completed")
            program.addProperty("status", "in_progress")
            server.learning.materialStatistics.getAsJsonArray("1").remove(material)
        }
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

    /** Taps the shown row (its clickable view) with [text]. */
    private fun tap(main: MainActivity, text: String) = tap(main.window.decorView, text)

    private fun tap(root: View, text: String) {
        var view: View = driver.waitFor { driver.viewWithText(root, text) }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    // ---- D11: the track's certificate

    @Test
    fun aCompletedTracksCertificateRowOpensItsCertificate() {
        val main = open("https://learn.example.com/1/lm/2/learning_track/3", "1 certificate")
        tap(main, "1 certificate")
        screenOf<CertificateScreen>(main)
        shows(main, driver.string("info_certs_view_cert_screen_title_text"))
    }

    // ---- D5: a program of a track by its link

    @Test
    fun aTracksProgramLinkOpensTheProgramAsTheTracksNode() {
        val main = open("https://learn.example.com/1/lm/2/learning_track/3/learning_program/21", "Listening habits")
        screenOf<LearningProgramDetailsScreen>(main)
        // Opened as the track's node: its deadline in the track is asked for.
        assertTrue(server.calls.contains("POST learning-items/learning_track_3/node/deadline"))
    }

    private companion object {
        const val TRIES = 10
    }
}
