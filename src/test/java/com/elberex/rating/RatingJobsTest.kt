package com.elberex.rating

import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.testing.waitUntil
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import server.ApiCall
import server.StandInServer

/**
 * The rating's jobs (H) as the app shows them: started from the launcher, signed in as anna (a
 * manager in the stand-in's rating data), the rating module reached from the side menu or a link.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class RatingJobsTest : WholeAppTest() {

    // ---- the leaderboard

    @Test
    fun theMenusRatingShowsTheTopThreeAndTheRulesAndSwitchesToTheTeamsRatingPickedOnce() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Achievements")
        driver.shows(main, "Sales leaders", "Group rating", "26 participants", "Carl Jones", "Olga Ivanova", "Anna Smith")
        assertTrue(server.calls.contains("GET achievements/ratings/1/users"))
        // Its rules, from the rating's conditions.
        driver.tap(main, "Rules")
        driver.shows(main, "Rating rules", "Points come from closed deals, passed tests and badges. The rating is renewed every quarter.")
        driver.dialog()!!.dismiss()

        // The picker lists each rating once; the team's rating counts the team alone.
        driver.tap(main, "Sales leaders")
        val picker = driver.waitFor { driver.dialog()?.window?.decorView?.takeIf { driver.viewWithText(it, "Service quality") != null } }
        assertEquals(listOf("Sales leaders", "Service quality"), driver.visibleText(main).substringAfter("--- dialog").lines().filter { it == "Sales leaders" || it == "Service quality" })
        server.calls.clear()
        driver.tap(picker, "Service quality")
        picker.findViewById<View>(R.id.submit_btn).performClick()
        driver.shows(main, "Service quality", "Team rating", "4 participants")
        assertTrue(server.calls.contains("GET achievements/ratings/2/users"))
    }

    @Test
    fun aRatingThatFailedToLoadIsShownOnComingBackToTheApp() {
        val main = driver.startSignedIn()
        // The next list of ratings answers an error, the one after it the ratings again.
        var failNext = true
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null
            override fun gate(call: ApiCall) =
                if (failNext && call.isCall("GET", "achievements/ratings")) call.fail(500, "Try again later").also { failNext = false } else null
        })
        driver.openModule(main, "Achievements")
        driver.waitFor { main.findViewById<View>(R.id.empty_view).takeIf { it.isShown } }
        // The user leaves the app and comes back to it.
        driver.activities.first { it.get() === main }.pause().stop().restart().start().resume()
        driver.shows(main, "Sales leaders", "Carl Jones", "Olga Ivanova", "Anna Smith")
    }

    // ---- a user's rating details

    @Test
    fun aUsersLinkShowsTheirPlaceBadgesKpiAndMaterialsAndOpensHisTest() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/rating/1/user/1")
        driver.shows(main, "Rating details", "Anna Smith", "Place 3", "Badges, 40 points", "Star seller", "Closed deals", "Product knowledge")
        assertTrue(server.calls.contains("GET achievements/rating/1/user/1/details"))
        // A test among the materials opens that test
        driver.tap(main, "Product knowledge")
        driver.shows(main, "What our products do.", "Attempt 0 of 3")
    }

    // ---- a new badge seen

    @Test
    fun aNewBadgeOpenedIsToldToTheServerByTheNextSync() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/rating/1/user/1")
        driver.tap(main, "Star seller")
        driver.shows(main, "Best quarter so far")
        // The side menu's sync tells the server which award was seen
        main.findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.icon_sync).performClick()
        driver.waitFor { server.calls.takeIf { "POST achievements/badges/clear-is-new" in it } }
        waitUntil { !server.rating.assignments.single { it.id == 101 }.isNew }
    }
}
