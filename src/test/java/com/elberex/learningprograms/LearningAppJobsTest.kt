package com.elberex.learningprograms

import android.app.Activity
import android.view.View
import com.elberex.core.screens.certificates.certificate.CertificateScreen
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A learning track as the app shows it (D11): started from the launcher, signed in with the
 * stand-in's first account (anna), the learning items module of the stand-in's learning data
 * (module 7) opened by its public link. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class LearningAppJobsTest : WholeAppTest() {

    /** Company 1 gets the learning items module the stand-in's learning data is kept under. */
    @Before
    fun learningModule() {
        server.core.companies.getValue(1).getAsJsonArray("modules").add(JsonParser.parseString(
            """{"id": 7, "type": "learning_items", "title": "Learning", "available": true, "order": 7, "default_settings": {}}"""
        ))
    }

    @After
    fun withoutLearningModule() {
        server.core.companies.getValue(1).getAsJsonArray("modules").removeAll { it.asJsonObject["id"].asInt == 7 }
    }

    /** The main screen once [link] (a public link of module 7) shows [text]. */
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

    // ---- D11: the track's certificate

    @Test
    fun aCompletedTracksCertificateRowOpensItsCertificate() {
        val main = open("https://learn.example.com/1/lm/7/learning_track/3", "1 certificate")
        var view: View = driver.waitFor { driver.viewWithText(main.window.decorView, "1 certificate") }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        screenOf<CertificateScreen>(main)
        shows(main, driver.string("info_certs_view_cert_screen_title_text"))
    }
}
