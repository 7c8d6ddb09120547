package com.elberex.screens

import android.app.Activity
import com.elberex.testing.WholeAppTest
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The parts every area's screens share, as the app shows them: an empty list's state and a module
 * off line. Signed in with the stand-in's first account (anna, company 1), each screen opened by
 * its public link.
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
    fun emptyLearningListSaysSo() {
        server.learning.modules.getValue(2).apply {
            listOf("categories", "tags", "items").forEach { add(it, JsonArray()) }
        }
        open("https://learn.example.com/1/lm/2", "Nothing here")
        assertTrue(server.calls.toString(), server.calls.any { it.startsWith("GET learning-items") })
    }

    @Test
    fun moduleHomeOffLineSaysThereIsNoConnection() {
        val main = driver.startSignedIn()
        disconnectNetwork(app)
        server.shell.unreachable = true
        driver.launch("https://learn.example.com/1/rating")
        shows(main, "No internet connection")
    }
}
