package com.elberex.screens

import android.app.Activity
import android.view.View
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The parts every area's screens share, as the app shows them: a tabbed home with its pages' items,
 * a tag row, an empty list's state and a test's question counter. Signed in with the stand-in's
 * first account (anna, company 1), each screen opened by its public link.
 */
class SharedScreensAppTest : WholeAppTest() {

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
    fun tabbedHomeShowsItsTabsAndTheLinkedTabsItems() {
        open("https://learn.example.com/1/evaluations", "Surveys", "Tests", "Product knowledge")
    }

    @Test
    fun learningListShowsItsTagRow() {
        val main = open("https://learn.example.com/1/lm/2", "Beginner", "Active listening")
        assertFalse(driver.visibleText(main).lines().contains("Nothing here"))
    }

    @Test
    fun emptyLearningListSaysSo() {
        val learning = server.learning.modules.getValue(2)
        server.learning.modules[2] = learning.deepCopy().apply {
            listOf("categories", "tags", "items").forEach { add(it, JsonArray()) }
        }
        try {
            open("https://learn.example.com/1/lm/2", "Nothing here")
            assertTrue(server.calls.toString(), server.calls.any { it.startsWith("GET learning-items") })
        } finally {
            server.learning.modules[2] = learning
        }
    }

    @Test
    fun moduleHomeOffLineSaysThereIsNoConnection() {
        val main = driver.startSignedIn()
        disconnectNetwork(app)
        server.shell.unreachable = true
        try {
            driver.launch("https://learn.example.com/1/rating")
            shows(main, "No internet connection")
        } finally {
            server.shell.unreachable = false
        }
    }

    @Test
    fun questionCounterSaysWhichQuestionOfHowMany() {
        val main = open("https://learn.example.com/1/evaluations/tests/101", "Product knowledge")
        driver.waitFor { main.findViewById<View>(R.id.button_start)?.takeIf { it.isShown } }!!.performClick()
        shows(main, "1 of 2")
    }
}
