package com.elberex.learningprograms

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.elberex.certification.data.AccordanceQuestion
import com.elberex.certification.widgets.pager.QuestionAdapter
import com.elberex.R
import com.elberex.core.screens.FullImageScreen
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.core.screens.presentation.html.HtmlScreen
import com.elberex.core.screens.presentation.scorm.ScormScreen
import com.elberex.core.view.ElberexCircleProgressButtonView
import com.elberex.core.view.MaterialComponentView
import com.elberex.events.screens.details.EventDetailsScreen
import com.elberex.learningprograms.screens.details.LearningProgramDetailsScreen
import com.elberex.learningprograms.screens.details_trajectory.TrajectoryDetailsScreen
import com.elberex.learningprograms.screens.video.ProgramVideoScreen
import com.elberex.testing.WholeAppTest
import com.elberex.testing.connectNetwork
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import com.github.chrisbanes.photoview.PhotoView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ApiCall
import server.StandInServer

/**
 * A learning track and a learning program as the app shows them: started from the
 * launcher, signed in with the stand-in's first account (anna), the learning items module of the
 * stand-in's learning data (company 1's module 2, "Programs") opened by its public links. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class LearningAppJobsTest : WholeAppTest() {

    // ---- a learning track

    @Test
    fun aTrackShowsItsHeaderProgressAndNodes() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/3", "1 certificate")
        driver.screenOf<TrajectoryDetailsScreen>(main)
        // The header, its certificate row and both programs of the track in their order.
        driver.shows(main, "First week", "1 certificate", "Active listening", "Closing the deal")
        val text = driver.visibleText(main)
        assertTrue(text, text.indexOf("Active listening") < text.indexOf("Closing the deal"))
        assertTrue(server.calls.contains("GET learning-items/learning_track_3/nodes"))
        assertTrue(server.calls.contains("GET learning-items/tracks/learning_track_3/status"))
        // The track is completed: its row says so and nothing is left to start.
        assertTrue(text, "Completed" in text && driver.string("common_trajectories_move_start_training_button") !in text)
    }

    // ---- a learning program

    @Test
    fun aProgramShowsItsSectionsAndMaterials() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/21", "Listening habits")
        driver.screenOf<LearningProgramDetailsScreen>(main)
        // Its section with its material.
        driver.shows(main, "Active listening", "Listening", "Listening habits", "Asking questions")
        // Its progress as its track's row gives it: one of its two materials passed.
        driver.shows(main, "50%")
        // Each material's card carries its status badge: the passed one completed, the one not started assigned.
        assertEquals(driver.string("common_completed_status_text"), badge(main, "Listening habits"))
        assertEquals(driver.string("common_assigned_lowcase_text"), badge(main, "Asking questions"))
        assertTrue(server.calls.contains("POST learning-programs"))
        assertTrue(server.calls.contains("POST materials"))
    }

    /** The status badge on the card of the program's material [title]. */
    private fun badge(main: MainActivity, title: String) = driver.shownViews(main.window.decorView).filterIsInstance<MaterialComponentView>()
        .single { it.findViewById<TextView>(R.id.title).text == title }.findViewById<TextView>(R.id.status_text).text.toString()

    // ---- a favorite program's star

    @Test
    fun aFavoriteProgramsStarTakesItOffTheFavorites() {
        // Active listening is one of Anna's favorites: a finger on its star (under the header's bar) takes it off, and the page stays.
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/21", "Listening habits")
        val star = driver.waitFor { main.findViewById<View>(R.id.favorite_lp)?.takeIf { it.isShown && it.width > 0 } }
        val at = IntArray(2).also { star.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + star.width / 2f, at[1] + star.height / 2f, 0))
        }
        driver.waitFor { server.core.favorites[1]?.takeIf { list -> list.none { it["entity_type"].asString == "learning_program" } } }
        driver.screenOf<LearningProgramDetailsScreen>(main)
    }

    // ---- a video material

    @Test
    fun aVideoMaterialOpensItsPlayerInPlaceOfTheMainToolbar() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/21", "Asking questions")
        driver.tap(main, "Asking questions")
        // The mobile-data warning, then the player with its own toolbar in place of the main one.
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "OK")
        driver.screenOf<ProgramVideoScreen>(main)
        assertFalse(main.findViewById<View>(R.id.toolbar)!!.isShown)
    }

    // ---- the learning list from the side menu

    @Test
    fun theMenuOpensTheLearningListByCategory() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Programs")
        driver.shows(main, "Sales skills", "Active listening", "Closing the deal", "Onboarding", "First week", "Beginner")
        assertTrue(server.calls.contains("POST learning-items"))
    }

    // ---- the learning list when the server fails

    @Test
    fun theLearningListKeepsWhatItHasWhenItsUpdatesFail() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Programs")
        driver.shows(main, "Active listening", "Closing the deal", "First week")
        // From now on the list of updates answers an error: the items stored stay listed.
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null
            override fun gate(call: ApiCall) = if (call.isCall("GET", "learning-items/updates")) call.fail(500, "Try again later") else null
        })
        val sent = server.calls.size
        driver.openModule(main, "Tasks")
        driver.openModule(main, "Programs")
        driver.waitFor { server.calls.drop(sent).firstOrNull { it == "GET learning-items/updates" } }
        driver.step(3000)
        driver.shows(main, "Active listening", "Closing the deal", "First week")
    }

    // ---- what was done off line reaches the server once on line

    @Test
    fun aTestTakenOffLineIsSentWhenTheListIsNextFetched() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/22", "Final offer quiz")
        disconnectNetwork(app)
        driver.tap(main, "Final offer quiz")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        driver.tap(main, "Once the buyer's needs are clear")
        driver.tap(main, "Check")
        driver.tap(main, "Next")
        driver.tap(main, "A joke")
        driver.tap(main, "Finish")
        // One of two questions right is below the test's pass mark.
        driver.shows(main, driver.string("tests_congratulations_below_70_percent"))
        assertFalse(server.calls.contains("POST materials/stat/update"))
        connectNetwork(app)
        driver.openModule(main, "Programs")
        driver.waitFor { server.calls.firstOrNull { it == "POST materials/stat/update" } }
        assertTrue(server.learning.materialStatistics.getAsJsonArray("1").any { it.asJsonObject["id"].asInt == 222 })
    }

    // ---- a long read material

    @Test
    fun aLongReadShowsItsPagesFromTheServerAndSendsWhatWasRead() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/22", "Reading the buyer")
        driver.tap(main, "Reading the buyer")
        // Its first page with the text of the page's file, and the title of the next.
        driver.shows(main, "Opening the talk", "Greet the customer by name.", "Listening")
        assertTrue(server.calls.contains("POST materials/longreads/pages/files"))
        assertTrue(server.calls.contains("GET learning/files/opening-the-talk-1.md"))
        // Once the page is read (its button turns on), back on the program what was read reaches the server.
        driver.waitFor { driver.viewWithText(main.window.decorView, "Next page")?.takeIf { it.isEnabled } }
        main.onBackPressed()
        driver.waitFor { server.calls.firstOrNull { it == "POST materials/stat/update" } }
        // The page sent is recorded with the one read before, so the long read stays wholly read.
        val sent = server.learning.materialStatistics.getAsJsonArray("1").map { it.asJsonObject }.first { it["id"].asInt == 221 }
        assertEquals("""[{"uuid":"221-2","percent":100},{"uuid":"221-1","percent":100}]""", sent["updated_pages"].toString())
        assertEquals("completed", sent["status"].asString)
    }

    // ---- a material test

    /** A touch on the fourth of the five stars of [bar]. */
    private fun touchFourthStar(bar: RatingBar) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, bar.width * 0.75f, bar.height / 2f, 0))
    }

    /** Program 22 opened by [link]: its quiz taken with every answer right, up to the result. */
    private fun passTheQuiz(link: String): MainActivity {
        val main = driver.open(link, "Final offer quiz")
        driver.tap(main, "Final offer quiz")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        // Its questions, fetched with the program's materials, in their order.
        driver.shows(main, "1. When do you make the final offer?")
        answerTheQuizRight(main)
        return main
    }

    /** The quiz shown from its first question: every answer right, up to the result. */
    private fun answerTheQuizRight(main: MainActivity) {
        driver.tap(main, "Once the buyer's needs are clear")
        driver.tap(main, "Check")
        driver.tap(main, "Next")
        driver.shows(main, "2. What goes into a final offer?")
        // Finish waits for the last answer, drawn paler (a half-clear fill) until it is given.
        val finish = driver.viewWithText(main.window.decorView, "Finish")!!
        fun fillAlpha() = Color.alpha((finish.background.current as ColorDrawable).color)
        driver.waitFor { finish.takeIf { !it.isEnabled && fillAlpha() == 0x80 } }
        driver.tap(main, "The price")
        driver.tap(main, "The terms")
        driver.waitFor { finish.takeIf { it.isEnabled && fillAlpha() == 0xFF } }
        driver.tap(main, "Finish")
        driver.shows(main, "Excellent! You answered every question correctly.")
    }

    @Test
    fun aTestMaterialIsTakenAndItsResultSent() {
        val main = passTheQuiz("https://learn.example.com/1/lm/2/learning_program/22")
        assertTrue(server.calls.contains("POST materials/tests/questions"))
        // The attempt reached the server.
        driver.waitFor { server.calls.firstOrNull { it == "POST materials/stat/update" } }
        val sent = server.learning.materialStatistics.getAsJsonArray("1").map { it.asJsonObject }.first { it["id"].asInt == 222 }
        assertEquals("completed", sent["status"].asString)
        assertEquals(2, sent.getAsJsonArray("user_results").size())
        // Its details: the questions with the answers given.
        driver.tap(driver.dialog()!!.window!!.decorView, "Details")
        driver.shows(main, "1. When do you make the final offer?", "Once the buyer's needs are clear")
    }

    // ---- another attempt of a test

    @Test
    fun anotherAttemptStartsAtTheFirstQuestionWithNoneAnswered() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/22", "Final offer quiz")
        driver.tap(main, "Final offer quiz")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        driver.tap(main, "At the start of the talk")
        driver.tap(main, "Check")
        driver.tap(main, "Next")
        driver.tap(main, "A joke")
        driver.tap(main, "Finish")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start again")
        driver.shows(main, "1. When do you make the final offer?", "1 of 2")
        answerTheQuizRight(main)
        val sent = driver.waitFor { server.learning.materialStatistics.getAsJsonArray("1").map { it.asJsonObject }.firstOrNull { it["id"].asInt == 222 && it["attempt"].asInt == 2 } }
        assertEquals("[222011]", sent.getAsJsonArray("user_results").first { it.asJsonObject["id"].asInt == 22201 }.asJsonObject["user_answers"].toString())
        assertEquals("completed", sent["status"].asString)
    }

    // ---- a test of every kind of question

    /** Drops [value] (a matching question's value) on the row's value box [target], as a drag that ends there. */
    private fun drop(target: View, value: Any) {
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxBy { it.parameterCount }
        listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP).forEach { action ->
            var state: Any? = value
            val args = obtain.parameterTypes.mapIndexed { index, type ->
                when {
                    index == 0 -> action
                    type == Float::class.javaPrimitiveType -> 0f
                    type == Int::class.javaPrimitiveType -> 0
                    type == Boolean::class.javaPrimitiveType -> false
                    type == Any::class.java -> state.also { state = null }
                    else -> null
                }
            }
            target.dispatchDragEvent(obtain.invoke(null, *args.toTypedArray()) as DragEvent)
        }
    }

    @Test
    fun aTestOfEveryKindIsTakenAndItsDetailsDrawEachKind() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/24", "Offer practice quiz")
        driver.tap(main, "Offer practice quiz")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        fun next() = listOf("Check", "Next").forEach { driver.tap(main, it) }
        fun shown() = driver.shownViews(main.window.decorView)
        driver.tap(main, "The buyer's need")
        next()
        driver.waitFor { shown().filterIsInstance<EditText>().firstOrNull() }.setText("Our best price for a year")
        driver.tap(main, "Check")
        // A free answer is not judged on the device: it shows as given.
        driver.shows(main, driver.string("common_test_answer_given_text"))
        // So does its row in the question list.
        main.findViewById<View>(R.id.question_index).performClick()
        driver.shows(main, "--- dialog", "${driver.string("common_question_without_number_singular_text")} 2\n${driver.string("common_test_answer_given_text")}")
        driver.dialog()!!.dismiss()
        driver.tap(main, "Next")
        driver.shows(main, "3. Which picture shows an agreement?")
        driver.waitFor { shown().firstOrNull { it.id == R.id.select } }.performClick()
        next()
        driver.shows(main, "4. Put the steps of an offer in order.")
        // The order as the user leaves it (shuffled on screen) is the order sent.
        val steps = listOf("Ask about the need", "Name the price", "Agree the terms")
        val order = shown().filterIsInstance<TextView>().filter { it.text.toString() in steps }
            .sortedBy { IntArray(2).also(it::getLocationOnScreen)[1] }.map { steps.indexOf(it.text.toString()) }
        next()
        // Matching: each word without a value, the values below them.
        driver.shows(main, "5. Match each word with its meaning.")
        assertTrue(driver.visibleText(main), "Discount\n2.\nDeadline\n3." in driver.visibleText(main))
        val pager = shown().filterIsInstance<RecyclerView>().first { it.adapter is QuestionAdapter }
        val matching = (pager.adapter as QuestionAdapter).getItems().filterIsInstance<AccordanceQuestion>().single()
        val rows = shown().filter { it.id == R.id.right }
        drop(rows[0], matching.accordance.first { it.value == "The last day" })
        drop(rows[1], matching.accordance.first { it.value == "A lower price" })
        driver.tap(main, "Check")
        driver.shows(main, driver.string("common_inter_result_not_correct_button"))
        driver.tap(main, "Next")
        // Gaps: words apart, a box to type each gap in.
        driver.shows(main, "A", "good", "offer", "names")
        shown().filterIsInstance<EditText>().zip(listOf("Price", "terms")).forEach { (field, text) -> field.setText(text) }
        driver.tap(main, "Check")
        driver.shows(main, driver.string("common_interrups_result_correct_button"))
        driver.tap(main, "Next")
        driver.shows(main, "After", "the", "offer")
        driver.waitFor { shown().firstOrNull { it.id == R.id.arrow } }.let { (it.parent as View).performClick() }
        driver.tap(shadowOf(app).latestPopupWindow.contentView, "wait")
        driver.tap(main, "Finish")
        val sent = driver.waitFor { server.learning.materialStatistics.getAsJsonArray("1").map { it.asJsonObject }.firstOrNull { it["id"].asInt == 241 } }
        val answers = sent.getAsJsonArray("user_results").associate { it.asJsonObject["id"].asInt to it.asJsonObject["user_answers"].toString() }
        assertEquals("""[{"value_id":2410511,"accordance_id":2410522},{"value_id":2410521,"accordance_id":2410512}]""", answers[24105])
        assertEquals("""[{"blank_id":"blank_1","value_id":2410712}]""", answers[24107])
        assertEquals(order.joinToString(",", "[", "]") { "${241041 + it}" }, answers[24104])
        // The open answer is sent as typed: the attempt waits on checking.
        assertEquals("Our best price for a year", sent.getAsJsonArray("user_results").first { it.asJsonObject["id"].asInt == 24102 }.asJsonObject["answer"].asString)
        driver.shows(main, driver.string("lp_on_checking_text"))
        // An attempt on checking is not taken again.
        assertFalse("Start again" in driver.visibleText(main))
        // Details: each kind as its page draws it.
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Details")
        driver.shows(main, "1. What does a good offer answer?")
        // Nor from its details.
        assertFalse(driver.string("common_try_again_text") in driver.visibleText(main))
        // An answer row opens the answers: there too the open answer reads as given, on its page and in the list.
        driver.tap(main, "The buyer's need")
        driver.tap(main, "Next")
        driver.shows(main, "2. Write the first line of your offer.", driver.string("common_test_answer_given_text"))
        main.findViewById<View>(R.id.question_index).performClick()
        driver.shows(main, "--- dialog", "${driver.string("common_question_without_number_singular_text")} 2\n${driver.string("common_test_answer_given_text")}")
        driver.dialog()!!.dismiss()
        main.onBackPressed()
        driver.shows(main, "1. What does a good offer answer?")
        // Its pages are turned by a swipe.
        fun page(position: Int) = shown().filterIsInstance<RecyclerView>().first { it.adapter is QuestionAdapter }.scrollToPosition(position)
        page(4)
        driver.shows(main, "5. Match each word with its meaning.", "Discount\nThe last day\n2.\nDeadline\nA lower price")
        page(5)
        driver.shows(main, "names", "[Price]", "[terms]")
        page(6)
        driver.shows(main, "After", "wait")
        assertFalse(driver.visibleText(main), "{{blank_1}}" in driver.visibleText(main))
        // Back on the program page, the test's card carries its on-checking badge.
        main.onBackPressed()
        driver.shows(main, driver.string("common_under_check_status_text"))
        assertEquals(driver.string("common_under_check_status_text"), badge(main, "Offer practice quiz"))
    }

    // ---- a test whose pool asks for more questions than it holds

    @Test
    fun aPoolWithFewerQuestionsThanItsCountGivesThoseItHas() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/24", "Offer pool quiz")
        driver.tap(main, "Offer pool quiz")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "Start the test")
        driver.shows(main, "1. Who names the price first?", "1 of 1")
    }

    // ---- the last material of a track's program passed

    @Test
    fun passingTheLastMaterialOfATracksProgramCompletesItsNode() {
        val main = passTheQuiz("https://learn.example.com/1/lm/2/learning_track/3/learning_program/22")
        driver.tap(driver.dialog()!!.window!!.decorView, "Confirm")
        // Back on the program: passed, and the track (already completed) says so.
        driver.shows(main, "100%, Passed", driver.string("common_trajectories_status_training_completed_title_text"))
        assertTrue(server.calls.contains("GET learning-items/tracks/learning_track_3/status"))
        // The program's points as its materials earned them, in the learning list.
        driver.tap(driver.dialog()!!.window!!.decorView, "Finish")
        driver.openModule(main, "Programs")
        driver.shows(main, "Closing the deal", "50 of 50 points")
    }

    // ---- a program rated and reviewed

    @Test
    fun aProgramIsRatedAndItsReviewSent() {
        // Anna has passed Welcome aboard: its rating bar comes up.
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/23", "Meet the team")
        val bar = driver.waitFor { main.findViewById<RatingBar>(R.id.rating_bar)?.takeIf { driver.shownViews(main.window.decorView).contains(it) } }
        // A touch on its fourth star opens the review form; the program's reviews are seen by all.
        touchFourthStar(bar)
        driver.shows(main, driver.string("lp_all_users_will_see_text"), "Rate")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
            .setText("Clear and useful")
        driver.tap(main, "Rate")
        val review = driver.waitFor { server.learning.feedback["learning_program_23"]?.firstOrNull { it["user_id"].asInt == 1 } }
        assertEquals(4, review["mark"].asInt)
        assertEquals("Clear and useful", review["comment"].asString)
    }

    // ---- a program's review opened for a change

    @Test
    fun aReviewOpenedForAChangeIsNotSentUntilChanged() {
        // Anna rates Welcome aboard, then opens her review again from its reviews.
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/23", "Meet the team")
        val bar = driver.waitFor { main.findViewById<RatingBar>(R.id.rating_bar)?.takeIf { driver.shownViews(main.window.decorView).contains(it) } }
        touchFourthStar(bar)
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
            .setText("Clear and useful")
        driver.tap(main, "Rate")
        driver.waitFor { server.learning.feedback["learning_program_23"]?.firstOrNull { it["user_id"].asInt == 1 } }
        driver.tap(main, driver.string("lp_more_about_text"))
        driver.tap(main, "~rating")
        driver.tap(main, driver.string("common_review_change_your_review_button"))
        // Her mark and comment come back as sent: Rate waits for a change of one of them.
        val input = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull { it.text.toString() == "Clear and useful" } }
        assertFalse(driver.viewWithText(main.window.decorView, "Rate")!!.isEnabled)
        input.setText("Clear and short")
        assertTrue(driver.viewWithText(main.window.decorView, "Rate")!!.isEnabled)
    }

    // ---- a finished track reviewed

    @Test
    fun aFinishedTrackAsksForAReview() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/3", "1 certificate")
        // Anna has finished the track and not reviewed it: its stars come up.
        val stars = driver.waitFor { driver.dialog()?.window?.decorView?.let { driver.shownViews(it).filterIsInstance<RatingBar>().firstOrNull() } }
        touchFourthStar(stars)
        driver.tap(main, "Rate")
        val review = driver.waitFor { server.learning.feedback["learning_track_3"]?.firstOrNull { it["user_id"].asInt == 1 } }
        assertEquals(4, review["mark"].asInt)
        // The app fetches the track's statistic again, now reviewed, and then its nodes: opened again, the
        // track asks no more.
        val sent = server.calls.size
        driver.waitFor { server.calls.drop(sent).dropWhile { it != "POST learning-items/stat" }.takeIf { "GET learning-items/learning_track_3/nodes" in it } }
        main.onBackPressed()
        driver.launch("https://learn.example.com/1/lm/2/learning_track/3")
        driver.shows(main, "1 certificate")
        driver.step(3000)
        assertNull(driver.dialog()?.window?.decorView?.let { driver.shownViews(it).filterIsInstance<RatingBar>().firstOrNull() })
    }

    // ---- a program's reviews from its More about

    @Test
    fun aProgramsMoreAboutOpensItsReviews() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/23", "Meet the team")
        driver.tap(main, driver.string("lp_more_about_text"))
        driver.shows(main, "Your first day", "Beginner")
        driver.tap(main, "1 rating")
        driver.shows(main, "Carl Jones", "A warm start")
        assertTrue(server.calls.contains("GET learning-items/learning_program_23/feedback"))
    }

    // ---- comments of a track

    @Test
    fun aTracksCommentCountOpensItsComments() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/3", "+1")
        // The comments' screen with their count (their rows wait on the screen_comments layout).
        driver.tapFor(main, "+1", "2 comments")
        assertTrue(server.calls.contains("GET learning_track/3/comments"))
    }

    // ---- a track's program passed

    /** Track 4's first program (Active listening), its second video opened past the mobile-network prompt. */
    private fun openTheTracksSecondVideo(): MainActivity {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/4", "Closing the deal")
        driver.tap(main, "1. Active listening")
        driver.tap(main, "Asking questions")
        driver.tap(driver.waitFor { driver.dialog() }.window!!.decorView, "OK")
        driver.screenOf<ProgramVideoScreen>(main)
        return main
    }

    @Test
    fun aPassedProgramOfATrackOffersTheNextProgram() {
        // Anna is on the track Sales path, not through it yet; of its first program (Active listening) she has watched the first video.
        val main = openTheTracksSecondVideo()
        // She stays on the second video for its length (4 seconds; this host plays no video) and goes back to the program.
        driver.step(5_000)
        main.onBackPressed()
        val next = driver.string("common_trajectories_lp_next_go_to_next_program_text")
        driver.shows(main, driver.string("common_trajectories_сompleting_the_lp_of_trajectories_title_text"), next)
        assertTrue(server.calls.contains("GET learning-items/tracks/learning_track_4/status"))
        driver.tap(driver.dialog()!!.window!!.decorView, next)
        // The track's next program opens.
        driver.shows(main, "Reading the buyer")
    }

    @Test
    fun aPassedProgramWhoseNextProgramOpensLaterShowsASpinnerWhileItWaits() {
        val main = openTheTracksSecondVideo()
        // From now on the track's next program opens only in an hour.
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null
            override fun gate(call: ApiCall) = if (!call.isCall("GET", "learning-items/tracks/learning_track_4/status")) null else call.ok(mapOf(
                "track_stat" to mapOf("status" to "in_progress"),
                "next_node_availability" to mapOf("available" to false, "availability_date" to System.currentTimeMillis() / 1000 + 3600)))
        })
        driver.step(5_000)
        main.onBackPressed()
        driver.shows(main, driver.string("common_trajectories_сompleting_the_lp_of_trajectories_title_text"))
        // While the app waits for it, the dialog's button is a spinner in a slot of its size (with none it sat across the button's top edge).
        val button = driver.dialog()!!.findViewById<ElberexCircleProgressButtonView>(R.id.btn_confirm)
        val spinner = button.compoundDrawablesRelative[1]
        assertTrue(spinner is CircularProgressDrawable)
        assertFalse(spinner.bounds.isEmpty)
    }

    // ---- a track's event node

    @Test
    fun aTracksEventNodeOpensTheEvent() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/3", "Sales training")
        driver.tap(main, "~Sales training")
        driver.screenOf<EventDetailsScreen>(main)
        driver.shows(main, "Morning group", driver.string("events_participate_button_text"))
        assertTrue(server.calls.contains("GET events/1"))
    }

    // ---- the track's certificate

    @Test
    fun aCompletedTracksCertificateRowOpensItsCertificate() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/3", "1 certificate")
        driver.tap(main, "1 certificate")
        driver.screenOf<CertificateScreen>(main)
        driver.shows(main, driver.string("info_certs_view_cert_screen_title_text"))
    }

    // ---- a program's materials of every kind

    @Test
    @Config(qualifiers = "w360dp-h3000dp-mdpi") // both sections' cards laid out
    fun eachKindOfMaterialOpensItsViewerFromTheProgram() {
        // Numbered by section: the section's place, then the material's.
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/25", "Files", "1.1 Safety handbook", "1.5 Shelf layout", "On line", "2.3 Sales course")
        val program = driver.screenOf<LearningProgramDetailsScreen>(main)
        fun opens(title: String, viewer: Class<*>) {
            driver.tap(main, title)
            driver.waitFor { main.currentModuleRouter?.currentScreen?.takeIf { viewer.isInstance(it) } }
            main.onBackPressed()
            driver.waitFor { main.currentModuleRouter?.currentScreen?.takeIf { it === program } }
        }
        opens("1.5 Shelf layout", FullImageScreen::class.java)
        opens("2.1 Welcome page", HtmlScreen::class.java)
        opens("2.3 Sales course", ScormScreen::class.java)
        // The PDF viewer fetches its file (pdfium can't read it on the JVM, a host limit, so the viewer closes).
        driver.tap(main, "1.1 Safety handbook")
        driver.waitFor { "GET learning/files/safety-handbook.pdf".takeIf { it in server.calls } }
        // A document is fetched and handed to the app that shows its type; a link opens outside the app.
        driver.waitFor { main.currentModuleRouter?.currentScreen?.takeIf { it === program } }
        driver.tap(main, "1.2 Store rules")
        driver.waitFor { "GET learning/files/store-rules.docx".takeIf { it in server.calls } }
        val document = driver.waitFor { driver.started.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", document.type)
        driver.tap(main, "2.2 Company handbook")
        driver.waitFor { driver.started.firstOrNull { it.action == Intent.ACTION_VIEW && it.dataString == "https://portal.example.org/handbook" } }
    }

    // ---- a passed program's certificate

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPassedProgramsCertificateRowShowsItsCertificate() {
        // The program reached by its link right after the start, then from the learning list.
        val main = driver.open("https://learn.example.com/1/lm/2/learning_program/23", "Meet the team")
        fun certificateShows() {
            driver.tap(main, driver.string("lp_certificate_title"))
            driver.screenOf<CertificateScreen>(main)
            driver.waitFor { main.findViewById<PhotoView>(R.id.image)?.drawable?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 } }
        }
        certificateShows()
        assertTrue(server.calls.contains("GET results/files/welcome-aboard-502.png"))
        main.onBackPressed()
        driver.openModule(main, "Programs")
        driver.tap(main, "Welcome aboard")
        certificateShows()
    }

    // ---- a program of a track by its link

    @Test
    fun aTracksProgramLinkOpensTheProgramAsTheTracksNode() {
        val main = driver.open("https://learn.example.com/1/lm/2/learning_track/3/learning_program/21", "Listening habits")
        driver.screenOf<LearningProgramDetailsScreen>(main)
        // Opened as the track's node: its deadline in the track is asked for.
        assertTrue(server.calls.contains("POST learning-items/learning_track_3/node/deadline"))
    }
}
