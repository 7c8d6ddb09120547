package com.elberex.screens

import android.app.Activity
import android.view.View
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The parts every area's screens share, as the app shows them: a tabbed home with its pages' items,
 * a tag row, an empty list's state and a test's question counter. Signed in with the stand-in's
 * first account (anna, company 1), each screen opened by its public link.
 */
class SharedScreensAppTest : WholeAppTest() {

    @After
    fun learningBackToItsData() {
        server.learning.modules.remove(2)
        modules().removeAll { it.asJsonObject["id"].asInt == 7 }
    }

    private fun modules() = server.core.companies.getValue(1).getAsJsonArray("modules")

    /** The main screen once [link] shows every one of [texts]. */
    private fun open(link: String, vararg texts: String): MainActivity {
        val main = driver.startSignedIn()
        driver.launch(link)
        shows(main, *texts)
        return main
    }

    private fun shows(activity: Activity, vararg texts: String) =
        driver.waitFor { driver.visibleText(activity).takeIf { shown -> texts.all { it in shown.lines() } } }

    @Test
    fun tabbedHomeShowsItsTabsAndTheFirstPagesItems() {
        open("https://learn.example.com/1/evaluations", "Surveys", "Tests", "Onboarding survey")
    }

    @Test
    fun learningListShowsItsTagRow() {
        // Company 1 with the learning module the stand-in's learning data is kept under (7).
        modules().add(JsonParser.parseString("""{"id": 7, "type": "learning_items", "title": "Learning", "available": true, "order": 15, "default_settings": {}}"""))
        val main = open("https://learn.example.com/1/lm/7", "Beginner", "Active listening")
        assertFalse(driver.visibleText(main).lines().contains("Nothing here"))
    }

    @Test
    fun emptyLearningListSaysSo() {
        server.learning.modules[2] = server.learning.modules.getValue(7).deepCopy().apply {
            listOf("categories", "tags", "items").forEach { add(it, JsonArray()) }
        }
        open("https://learn.example.com/1/lm/2", "Nothing here")
        assertTrue(server.calls.toString(), server.calls.any { it.startsWith("GET learning-items") })
    }

    @Test
    fun questionCounterSaysWhichQuestionOfHowMany() {
        val main = open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        driver.waitFor { main.findViewById<View>(R.id.button_start)?.takeIf { it.isShown } }!!.performClick()
        shows(main, "1 of 2")
    }
}
