package com.elberex.core.jobs

import android.view.View
import com.elberex.R
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.services.LocaleRepository
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.testing.WholeAppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The languages through the app: the interface and content languages chosen in the
 * profile's settings and the languages checked at the start, over the company's language settings
 * from the stand-in.
 */
class LocaleJobsTest : WholeAppTest() {

    private val repository get() = BaseApp.getApplication().provide<LocaleRepository>()

    /** The JVM's default language, which the app sets with the interface language, as it was. */
    private val defaultLocale = java.util.Locale.getDefault()

    @After
    fun defaultLanguageBack() = java.util.Locale.setDefault(defaultLocale)

    /** Taps the row (the nearest clickable view) that shows [text] on the screen on top. */
    private fun tap(text: String) {
        val root = driver.waitFor { driver.top()?.window?.decorView?.let { driver.viewWithText(it, text) } }
        var view: View = root
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        driver.step()
    }

    /** From the side menu's header to the profile's settings. */
    private fun openSettings() {
        val main = driver.startSignedIn()
        main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawer)!!.openDrawer(androidx.core.view.GravityCompat.START, false)
        driver.step()
        main.findViewById<View>(R.id.header_container)!!.performClick()
        tap("Settings")
    }

    @Test
    fun chosenContentLanguageIsStoredAndTheModulesContentLoadsAgain() {
        openSettings()
        tap("Content language")
        server.calls.clear()
        tap("Русский (Россия)")
        driver.waitFor { (repository.contentLanguage.id == "ru").takeIf { it } }
        // The company's modules, then the content of each that syncs (the knowledge base).
        driver.waitFor { server.calls.takeIf { "GET modules" in it && "GET infos" in it } }
    }

    @Test
    fun aContentLanguageChangeLoadsAgainWhatWasSyncedBefore() {
        openSettings()
        // The server's test in the chosen language, with the same update time as the one synced at the start.
        server.evaluations.tests.first { it["id"].asInt == 101 }.addProperty("name", "Знание продуктов")
        tap("Content language")
        tap("Русский (Россия)")
        driver.waitFor { BaseApp.getApplication().provide<TestProvider>().getObject(101)?.name?.takeIf { it == "Знание продуктов" } }
    }

    @Test
    fun onStartAWithdrawnInterfaceLanguageFallsBackToTheDefault() {
        BaseApp.getApplication().provide<KeyValueStore>().setString("interface_locale_id", "de")
        driver.startSignedIn()
        assertEquals("en", repository.interfaceLanguage.id)
        // The content language was asked for on the way (the preselected choice confirmed).
        assertTrue(repository.contentLocale != null)
    }
}
