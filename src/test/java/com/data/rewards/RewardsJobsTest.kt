package com.data.rewards

import android.view.View
import android.widget.TextView
import com.elberex.R
import com.elberex.testing.WholeAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The badges' jobs (I) as the app shows them: started from the launcher, signed in as anna (a
 * manager in the stand-in's rating and my-team data), a user's badges reached from the rating details
 * or an employee's badges link of my team.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class RewardsJobsTest : WholeAppTest() {

    // ---- my badges by category

    @Test
    fun myBadgesShowByCategory() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/rating/1/user/1")
        driver.tap(main, "Badges, 40 points")
        driver.shows(main, "All", "Achievements", "Discipline", "1/2", "Star seller", "Late report", "Safety breach")
    }

    // ---- a badge's details

    @Test
    fun aBadgeTellsWhenAndByWhomItWasGiven() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/rating/1/user/1")
        driver.shows(main, "Badges, 40 points")
        driver.tap(main, "Star seller")
        // Given on 1 January 2024 (award_date 1704067200) by Carl, with his comment.
        val sheet = driver.shows(main, "Best quarter so far").substringAfter(driver.string("rating_award_date_title_text"))
        assertTrue(sheet, sheet.lines()[1].contains("2024") && "Carl Jones" in sheet)
    }

    // ---- a manager gives a badge

    @Test
    fun aManagerGivesAnEmployeeABadgeWithACommentAndTheEmployeesBadgesShowIt() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/employee/1/11/badges")
        // Team player given already, Star seller not yet.
        driver.shows(main, "Star seller", "1/2")
        main.findViewById<View>(R.id.actions).performClick()
        driver.tap(main, "Give a badge")
        driver.shows(main, "Star seller", "Team player")
        driver.tap(main, "Star seller")
        driver.shows(main, driver.string("myteam_badges_limit_text"))
        main.findViewById<TextView>(R.id.comment_input).text = "Great month"
        server.calls.clear()
        main.findViewById<View>(R.id.award_button).performClick()
        val given = driver.waitFor { server.rating.assignments.lastOrNull()?.takeIf { it.userId == 11 && it.badgeId == 1 } }
        assertTrue(server.calls.contains("POST achievements/badges/users/assign"))
        assertEquals(1, given.assignerId)
        assertEquals("Great month", given.comment)
        // Both stars Anna may give are given now: the star's sheet says so.
        driver.tap(main, "Star seller")
        driver.shows(main, driver.string("myteam_limit_reached_text"))
        driver.activities.last().get().onBackPressed()
        // The employee's badges are asked for again: back on them, the star is his.
        driver.waitFor { server.calls.takeIf { "GET myteam/employees/11/info" in it } }
        driver.activities.last().get().onBackPressed()
        driver.shows(main, "2/2")
    }

    // ---- a manager takes back a badge he gave

    @Test
    fun aManagerTakesBackABadgeHeGaveFromTheEmployeesProfile() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/employee/11")
        driver.shows(main, "Badges, 20 points", "Team player")
        driver.tap(main, "Team player")
        driver.shows(main, "Thanks for the help")
        driver.tap(main, driver.string("myteam_revoke_award_text"))
        // Sent once the offer to undo has gone; the profile then counts no achievement.
        driver.waitFor(30) { server.rating.assignments.none { it.id == 104 }.takeIf { it } }
        assertTrue(server.calls.contains("POST achievements/badges/users/remove"))
        driver.shows(main, "Achievements, 0 points")
    }
}
