/*
 * Runs the knowledge-base screens end to end under Robolectric. Each test starts the app signed in
 * through the shared driver, then taps, waits on what is shown, and checks both the screen text
 * and the requests the server recorded in calls as "METHOD path". openLibrary is the common
 * starting point. row and toolbarAction find list rows and toolbar items among the shown views, so
 * the tests act the way a user would. Blocks passed to driver.waitFor return null until their
 * condition holds.
 */
package com.elberex.info

import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import com.elberex.R
import com.elberex.info.screens.interactive.InteractiveCatalogAndroidScreen
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The knowledge base as the app shows it: started from the launcher, signed in with the stand-in's first
 * account (anna), the library (module 3) opened from the side menu. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class InfoJobsTest : WholeAppTest() {

    private fun openLibrary(): MainActivity {
        val main = driver.startSignedIn()
        driver.openModule(main, "Library")
        // Waiting for the first category means every caller starts with the category list already
        // drawn.
        driver.shows(main, "Company policies")
        return main
    }

    /** Runs the toolbar's action [id] as a tap on it does. */
    private fun toolbarAction(main: MainActivity, id: Int) {
        // Several toolbars can sit in the view tree, so this waits for the first shown one whose
        // menu holds id as a visible item.
        val toolbar = driver.waitFor {
            driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstOrNull { it.menu.findItem(id)?.isVisible == true }
        }
        // performIdentifierAction runs the item's handler directly, with no touch event.
        toolbar.menu.performIdentifierAction(id, 0)
    }

    @Test
    fun aCategoryShowsItsSubcategoriesAndMaterials() {
        val main = openLibrary()
        driver.shows(main, "Product guides", "Interactive store tour")
        driver.tap(main, "Company policies")
        driver.shows(main, "HR", "Security", "Vacation rules", "Sick leave")
        // containsAll checks membership only, so the three requests may arrive in any order.
        driver.waitFor { server.calls.takeIf { it.containsAll(listOf("POST infos/categories", "POST infos/subcategories", "POST infos/materials")) } }
    }

    @Test
    fun aCategorysNewCountSitsOnItsIcon() {
        val main = openLibrary()
        val row = row(main, "Company policies")
        val icon = row.findViewById<ImageView>(R.id.image)
        driver.waitFor { icon.drawable }
        // The badge is waited on until it is shown and reads 2, the category's count of new
        // materials.
        val badge = driver.waitFor { row.findViewById<TextView>(R.id.is_new).takeIf { it.isShown && it.text == "2" } }
        // getGlobalVisibleRect fills the visible bounds in window coordinates, so the icon's and
        // badge's rects can be compared with contains.
        fun bounds(view: View) = Rect().also { view.getGlobalVisibleRect(it) }
        // The message prints the icon's bounds when the icon has no size or is hidden.
        assertTrue(bounds(icon).toString(), icon.width > 0 && icon.height > 0 && icon.isShown)
        assertTrue(bounds(icon).contains(bounds(badge)))
    }

    /** The list row that shows [title]. */
    private fun row(main: MainActivity, title: String): View {
        var row: View = driver.waitFor { driver.viewWithText(main.window.decorView, title) }
        // Climbs from the text view until its parent is the RecyclerView, so the result is the
        // whole item view holding the icon and badge.
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    @Test
    fun anOpenedMaterialShowsItsTextAndCountsAsViewed() {
        val main = openLibrary()
        driver.tap(main, "Company policies")
        driver.tap(main, "Vacation rules")
        driver.shows(main, "Request a vacation two weeks ahead.")
        // The server records the view, and the cleared New mark, under key 1 as "material:101".
        driver.waitFor { server.info.views[1]?.get("material:101") }
        driver.waitFor { server.info.cleared[1]?.takeIf { "material:101" in it } }
        // Back on the list it is no longer New, and the Library counts one new material left in the category.
        main.onBackPressed()
        driver.shows(main, "Vacation rules\nHow to plan and request a vacation\nSick leave")
        main.onBackPressed()
        // After one of its two new materials is viewed, the category's count drops from 2 to 1.
        driver.waitFor { row(main, "Company policies").findViewById<TextView>(R.id.is_new).takeIf { it.text == "1" } }
    }

    @Test
    fun aLinkOpenedBeforeSignInOpensTheMaterialOverHome() {
        // The link reaches category 1's material 101 of company 1 before the home screen has
        // shown.
        val main = driver.startSignedIn("https://learn.example.com/1/infos/1/101")
        driver.shows(main, "Request a vacation two weeks ahead.")
        main.onBackPressed()
        // Back from the material lands on home, not on the library.
        driver.shows(main, "Pay attention")
    }

    @Test
    fun aLinkToACategoryTheServerDoesNotHaveShowsAnEmptyList() {
        val main = driver.startSignedIn("https://learn.example.com/1/infos/999")
        driver.shows(main, driver.string("info_materials_empty_text"))
        // Lets a second pass, so any late connection-error alert would be on screen before the
        // check.
        driver.step(1000)
        assertFalse(driver.string("common_internet_connect_error_alert_text") in driver.visibleText(main))
    }

    @Test
    fun aLinkToTheInteractiveCategoryOpensItsCatalog() {
        val main = driver.startSignedIn("https://learn.example.com/1/infos/3")
        driver.screenOf<InteractiveCatalogAndroidScreen>(main)
        driver.shows(main, "Interactive store tour")
        // Opening the catalog starts the fetch of its archive.
        driver.waitFor { "GET files/tour-mobile.zip".takeIf { it in server.calls } }
    }

    @Test
    fun theInteractiveCatalogIsFetchedShownFromTheDeviceAndItsRowSaysSo() {
        val main = openLibrary()
        driver.tap(main, "Interactive store tour")
        val webView = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<WebView>().firstOrNull() }
        // The page loads only after the archive is fetched, so this wait is longer than the
        // others.
        val site = driver.waitFor(30) { shadowOf(webView).lastLoadedUrl }
        // The web view loads index.html from the device, not a page from the server.
        assertTrue(site, site.endsWith("index.html"))
        assertTrue(server.calls.contains("GET files/tour-mobile.zip"))
        main.onBackPressed()
        // Back on the list, the row's downloaded text is filled with the archive's size, 1 KB.
        driver.shows(main, String.format(driver.string("info_downloaded_text"), "1 KB"))
    }

    @Test
    fun searchFindsAMaterialByItsName() {
        val main = openLibrary()
        driver.tap(main, "Company policies")
        driver.shows(main, "Vacation rules")
        toolbarAction(main, R.id.action_search)
        val field = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<android.widget.EditText>().firstOrNull() }
        field.setText("vac")
        driver.shows(main, "Vacation rules")
        val text = driver.visibleText(main)
        // The query "vac" must leave out the category's other material.
        assertTrue(text, "Sick leave" !in text)
        // Back from the material found, the search still has its query and its result
        driver.tap(main, "Vacation rules")
        driver.shows(main, "Request a vacation two weeks ahead.")
        // Steps let the material's opening and closing settle before the search is checked again.
        driver.step(1000)
        main.onBackPressed()
        driver.step(1000)
        // "[vac]" is the search field's text as the driver's visible text renders it.
        driver.shows(main, "[vac]", "Vacation rules")
    }

    @Test
    fun librarysSearchHasItsBarShowsTheMaterialsFoundAndSaysWhenNothingIsFound() {
        val main = openLibrary()
        toolbarAction(main, R.id.action_search)
        val field = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<android.widget.EditText>().firstOrNull() }
        field.setText("vac")
        driver.shows(main, "Vacation rules")
        field.setText("qqq")
        driver.shows(main, driver.string("info_search_empty_text"))
        // The bar icon closes the search and returns to the categories with the field hidden.
        driver.tapBarIcon(main)
        driver.shows(main, "Company policies")
        assertFalse(field.isShown)
    }

    @Test
    fun aCategorysMaterialsAreAllDownloadedThenDeleted() {
        val main = openLibrary()
        driver.tap(main, "Company policies")
        driver.shows(main, "Vacation rules")
        toolbarAction(main, R.id.action_download_all)
        // The notice tells the free space left on the device
        val added = driver.string("common_downloads_added_to_downloads_alert").substringBefore("%1\$s")
        val shown = driver.shows(main, added)
        assertTrue(shown, Regex(Regex.escape(added) + "\\d").containsMatchIn(shown))
        // Both of the category's PDFs must be fetched before their deletion is tried.
        driver.waitFor(30) { server.calls.takeIf { it.containsAll(listOf("GET files/vacation.pdf", "GET files/sick-leave.pdf")) } }
        toolbarAction(main, R.id.action_delete_downloads)
        driver.shows(main, driver.string("common_downloads_deleted_text"))
    }
}
