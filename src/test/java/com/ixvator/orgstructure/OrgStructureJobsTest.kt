/*
 * Starts the signed-in app for each test and checks the directory through visible text and the
 * server's call log. The tall screen qualifier lets all six listed colleagues be laid out at once
 * for those text checks.
 */
package com.ixvator.orgstructure

import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.elberex.R
import com.elberex.testing.WholeAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The company directory's jobs (P) as the app shows them: started from the launcher, signed in as
 * anna, the org structure module reached from the side menu or a profile link.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class OrgStructureJobsTest : WholeAppTest() {

    // ---- the directory and its search

    @Test
    fun theMenusDirectoryListsTheColleaguesAndASearchKeepsTheMatches() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Company directory")
        driver.shows(main, "Anna Smith", "Vera Lang", "Anna Berg", "Boris Clark", "Clara Dunn", "Dora Ernst")
        assertTrue(server.calls.contains("GET org-structure/user"))

        // Takes the search item from the first shown Toolbar whose menu has one. firstNotNullOf
        // throws if none does.
        val search = driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>()
            .firstNotNullOf { it.menu.findItem(R.id.search) }
        search.expandActionView()
        (search.actionView as SearchView).setQuery("clark", false)
        driver.waitFor { driver.visibleText(main).takeIf { "Boris Clark" in it && "Clara Dunn" !in it } }
        assertFalse(driver.visibleText(main).contains("Anna Smith"))
    }

    // ---- a colleague's card

    @Test
    fun aProfileLinkOpensTheCardWhosePhoneIsDialled() {
        val main = driver.startSignedIn()
        // The link's profile id 1 is fetched as GET org-structure/user/1.
        driver.launch("https://learn.example.com/1/profile/1/info")
        driver.shows(main, "Anna Smith", "+49 30 1234567", "anna@example.org", "Vera Lang")
        assertTrue(server.calls.contains("GET org-structure/user/1"))

        driver.tap(main, "+49 30 1234567")
        // Tapping the number opens a dialog sheet, and the number is tapped again inside it to
        // dial.
        val sheet = driver.waitFor { driver.dialog()?.window?.decorView }
        driver.tap(sheet, "+49 30 1234567")
        val call = driver.waitFor { driver.started.lastOrNull { it.action == Intent.ACTION_DIAL } }
        // The dial URI drops the spaces of the shown number.
        assertEquals("tel:+49301234567", call.data.toString())
    }
}
