package com.elberex.info

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The knowledge base as the app shows it (L1-L5): started from the launcher, signed in with the stand-in's first
 * account (anna), the library (module 3) opened from the side menu. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class InfoJobsTest : WholeAppTest() {

    private fun openLibrary(): MainActivity {
        val main = driver.startSignedIn()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START, false)
        tap(main, "Library")
        drawer.closeDrawer(GravityCompat.START, false)
        shows(main, "Company policies")
        return main
    }

    private fun shows(activity: Activity, vararg texts: String) =
        driver.waitFor { driver.visibleText(activity).takeIf { shown -> texts.all { it in shown } } }

    /** Taps the shown view with [text], or the clickable row around it. */
    private fun tap(activity: Activity, text: String) {
        var view: View = driver.waitFor {
            driver.shownViews(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
        }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Runs the toolbar's action [id] as a tap on it does. */
    private fun toolbarAction(main: MainActivity, id: Int) {
        val toolbar = driver.waitFor {
            driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstOrNull { it.menu.findItem(id)?.isVisible == true }
        }
        toolbar.menu.performIdentifierAction(id, 0)
    }

    @Test
    fun aCategoryShowsItsSubcategoriesAndMaterials() {
        val main = openLibrary()
        shows(main, "Product guides", "Interactive store tour")
        tap(main, "Company policies")
        shows(main, "HR", "Security", "Vacation rules", "Sick leave")
        driver.waitFor { server.calls.takeIf { it.containsAll(listOf("POST infos/categories", "POST infos/subcategories", "POST infos/materials")) } }
    }

    @Test
    fun anOpenedMaterialShowsItsTextAndCountsAsViewed() {
        val main = openLibrary()
        tap(main, "Company policies")
        tap(main, "Vacation rules")
        shows(main, "Request a vacation two weeks ahead.")
        driver.waitFor { server.info.views[1]?.get("material:101") }
        driver.waitFor { server.info.cleared[1]?.takeIf { "material:101" in it } }
    }

    @Test
    fun theInteractiveCatalogIsFetchedAndShownFromTheDevice() {
        val main = openLibrary()
        tap(main, "Interactive store tour")
        val webView = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<WebView>().firstOrNull() }
        val site = driver.waitFor(30) { shadowOf(webView).lastLoadedUrl }
        assertTrue(site, site.endsWith("index.html"))
        assertTrue(server.calls.contains("GET files/tour-mobile.zip"))
    }

    @Test
    fun searchFindsAMaterialByItsName() {
        val main = openLibrary()
        tap(main, "Company policies")
        shows(main, "Vacation rules")
        toolbarAction(main, R.id.action_search)
        val field = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<android.widget.EditText>().firstOrNull() }
        field.setText("vac")
        shows(main, "Vacation rules")
        val text = driver.visibleText(main)
        assertTrue(text, "Sick leave" !in text)
    }

    @Test
    fun aCategorysMaterialsAreAllDownloadedThenDeleted() {
        val main = openLibrary()
        tap(main, "Company policies")
        shows(main, "Vacation rules")
        toolbarAction(main, R.id.action_download_all)
        driver.waitFor(30) { server.calls.takeIf { it.containsAll(listOf("GET files/vacation.pdf", "GET files/sick-leave.pdf")) } }
        toolbarAction(main, R.id.action_delete_downloads)
        shows(main, driver.string("common_downloads_deleted_text"))
    }
}
