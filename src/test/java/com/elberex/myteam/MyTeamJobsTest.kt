package com.elberex.myteam

import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.elberex.R
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.core.app.BaseApp
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import server.ApiCall
import server.StandInServer

/**
 * My team's jobs (E) as the app shows them: started from the launcher, signed in as anna (manager 1
 * of the stand-in's my-team data: Anna Berg, Boris Clark and Clara Dunn), the my-team module reached
 * from the side menu or by its links.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class MyTeamJobsTest : WholeAppTest() {

    /** From the side menu, the my-team module with no team chosen yet: the team picker. */
    private fun openFromMenu(): MainActivity {
        val main = driver.startSignedIn()
        driver.openModule(main, "My team")
        return main
    }

    /** The module opened on the manager's own team, as chosen in the picker. */
    private fun openTeam(): MainActivity {
        val main = openFromMenu()
        driver.tap(main, "Team")
        main.findViewById<View>(R.id.submit).performClick()
        return main
    }

    // ---- choosing the team

    @Test
    fun theMenuAsksForATeamAndOpensTheGroupChosenInTheHierarchy() {
        val main = openFromMenu()
        driver.shows(main, "Company", driver.string("myteam_direct_manager_text"))
        // The picker is the module's first screen: its menu icon opens the side menu.
        val picker = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstOrNull { it.navigationIcon != null } }
        driver.shownViews(picker).filterIsInstance<ImageButton>().first().performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        // The drawer slides in frame by frame (here no frame is drawn: each step scrolls it on).
        driver.waitFor { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START).takeIf { it } }
        drawer.closeDrawer(GravityCompat.START, false)
        driver.tap(main, "Sales")
        driver.shows(main, "Sales North", "Sales South")
        assertTrue(server.calls.contains("GET myteam/select-child-groups/100"))
        main.findViewById<View>(R.id.submit).performClick()
        driver.waitFor { server.calls.takeIf { "GET myteam/employees" in it } }
        assertEquals("group_100", BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java).getString("team_selected_id"))
    }

    // ---- the employees tab

    @Test
    fun theTeamsEmployeesTabShowsTheReportsAndTheTeam() {
        val main = openTeam()
        // The reports, the answers waiting for a check, the sub-managers and the team's three employees.
        driver.shows(main, "Reports", "Users activity", "66.7%", "2 answers to rework", "Managers", "3 users")
        assertTrue(server.calls.containsAll(listOf("GET myteam/reports", "GET myteam/employees")))
        // The toolbar's search keeps the employees whose name matches
        val search = driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>()
            .firstNotNullOf { it.menu.findItem(R.id.action_search) }
        search.expandActionView()
        (search.actionView as SearchView).setQuery("clara", false)
        driver.shows(main, "1 user", "Clara Dunn")
        // and so does the name typed with capitals
        (search.actionView as SearchView).setQuery("", false)
        driver.shows(main, "3 users")
        (search.actionView as SearchView).setQuery("Clara", false)
        driver.shows(main, "1 user", "Clara Dunn")
    }

    // ---- an employee's profile and his data

    @Test
    fun anEmployeesLinkShowsHisProfile() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/employee/11")
        driver.shows(main, "Berg Anna", "Place 6", "Badges, 20 points", "Team player")
        assertTrue(server.calls.contains("GET myteam/employees/11/info"))
        // His data tab: contacts and groups. Robolectric draws no frames: the pager slides as drawn frames would slide it.
        driver.tap(main, "Data")
        val pager = main.findViewById<ViewPager>(R.id.profile_pager)
        driver.waitFor { pager.computeScroll(); pager.scrollX.takeIf { it == pager.width } }
        driver.shows(main, "Contacts", "anna@example.com", "Groups", "Sales North")
    }

    @Test
    fun aClosedProfileOrBadgeListAsksForNothingWhenABadgeIsTakenBackOnTheNext() {
        val main = openTeam()
        // Her profile opened from the team, her badges opened by category and closed, the profile
        // closed, then opened again
        driver.tap(main, "Anna Berg")
        driver.tap(main, "Badges, 20 points")
        driver.shows(main, "All", "1/2")
        main.onBackPressed()
        driver.shows(main, "Berg Anna")
        main.onBackPressed()
        driver.tap(main, "Anna Berg")
        driver.tap(main, "Team player")
        driver.shows(main, "Thanks for the help")
        server.calls.clear()
        driver.tap(main, driver.string("myteam_revoke_award_text"))
        driver.shows(main, "Achievements, 0 points")
        driver.step(2000)
        // Only the profile shown asks for her data again, not the closed profile or badge list
        assertEquals(listOf("GET myteam/employees/11/info"), server.calls.filter { "employees/11" in it })
    }

    @Test
    fun aProfileClosedWhileItLoadsAsksForNothingMore() {
        val main = openTeam()
        driver.shows(main, "3 users")
        // Her saved filters, the first thing her profile loads, come slowly
        server.add(object : StandInServer.Area {
            override fun handle(call: ApiCall): MockResponse? = null
            override fun gate(call: ApiCall) =
                if (call.isCall("GET", "myteam/user-filters")) server.myTeam.handle(call)?.setHeadersDelay(2, TimeUnit.SECONDS) else null
        })
        server.calls.clear()
        driver.tap(main, "Anna Berg")
        driver.waitFor { server.calls.takeIf { "GET myteam/user-filters" in it } }
        // Her profile is closed before they come: her data is not asked for after it
        main.onBackPressed()
        driver.shows(main, "3 users")
        repeat(60) { driver.step() }
        assertFalse(server.calls.toString(), "GET myteam/employees/11/info" in server.calls)
    }

    // ---- an employee's materials

    @Test
    fun anEmployeesResultOpensHisMaterialsByStatus() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/employee/11")
        // The card's Tests row counts the tests it opens
        driver.shows(main, "Tests\n1\nassigned\n0\nfailed\n1\npassed")
        driver.tap(main, "Tests")
        driver.shows(main, "Not started (1)", "Failed (0)", "Passed (1)", "Attempt 1 of 3")
        assertTrue(server.calls.contains("GET myteam/employees/11/materials"))
    }

    @Test
    fun anEmployeesMaterialsFilteredByProgramsListEachOnceUnderTheFiltersMark() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/employee/13")
        driver.tap(main, "Programs")
        driver.shows(main, "Active listening", "First week")
        // The filter is the toolbar's icon, which bears a mark once a filter is set
        fun filter() = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstNotNullOfOrNull { it.menu.findItem(R.id.filter)?.actionView } }
        filter().performClick()
        driver.tap(main, "Programs")
        driver.shownViews(main.window.decorView).first { it.id == R.id.done_btn }.performClick()
        val shown = driver.shows(main, "Not started (2)", "Active listening", "First week")
        assertEquals(listOf(1, 1), listOf("Active listening", "First week").map { shown.split("\n").count { line -> line == it } })
        driver.waitFor { filter().findViewById<View>(R.id.is_new).takeIf { it.isShown } }
    }

    @Test
    fun anEmployeesTrackAndProgramShowHisProgressInThem() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/employee/13")
        driver.tap(main, "Programs")
        driver.tap(main, "First week")
        driver.shows(main, "1. Active listening", "2. Closing the deal", "3. Sales training")
        main.onBackPressed()
        driver.tap(main, "Active listening")
        driver.shows(main, "50%", "Listening habits", "Asking questions")
        assertTrue(server.calls.containsAll(listOf("GET myteam/employee/13/progress/learning_track/3", "GET myteam/employee/13/progress/learning_program/21")))
    }

    // ---- the materials tab

    @Test
    fun theLearningTabListsTheTeamsModulesAndTheirMaterials() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/learning")
        driver.tap(main, "Learning")
        // A test's row counts who passed it of those it is assigned to, as its own page lists them
        driver.tap(main, "Evaluations")
        driver.shows(main, "Product basics", "1 of 2 passed the course")
        main.onBackPressed()
        driver.tap(main, "Tasks")
        driver.shows(main, "Store visit report", "Customer call plan")
        // A material's employees by status, each a material row with his name
        driver.tap(main, "Store visit report")
        driver.tap(main, "Accepted")
        driver.shows(main, "Clark Boris")
        assertTrue(server.calls.containsAll(listOf("GET myteam/modules", "GET myteam/materials", "GET myteam/tasks/501/statuses")))
        // A learning module lists its programs and tracks; an event lists the employees it is assigned to
        repeat(3) { main.onBackPressed() }
        driver.tap(main, "Programs")
        driver.shows(main, "Active listening\n1 of 2 passed the course", "First week\n0 of 1 passed the course")
        main.onBackPressed()
        driver.tap(main, "Events")
        driver.tap(main, "Sales training")
        driver.shows(main, "Boris Clark", "Clara Dunn")
        assertTrue(server.calls.contains("GET myteam/events/1/employees"))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    fun aTasksPageThatFailedOffLineComesUnderTheFirstOnceBackOnLine() {
        val main = driver.open("https://learn.example.com/1/my-team/learning", "Learning")
        driver.tapFor(main, "Learning", "Tasks")
        driver.tap(main, "Tasks")
        driver.shows(main, "Store visit report")
        val list = driver.shownViews(main.window.decorView).filterIsInstance<RecyclerView>().first()
        // The list scrolled half a screen at a time, down until [text] shows, or up to its top
        fun down(text: String) = driver.waitFor { list.scrollBy(0, list.height / 2); driver.visibleText(main).takeIf { text in it } }
        fun up() = driver.waitFor { list.scrollBy(0, -list.height / 2).takeIf { !list.canScrollVertically(-1) } }
        // Scrolled to its end off line, the list's second page fails
        server.shell.unreachable = true
        try {
            down(driver.string("common_no_network"))
        } finally {
            server.shell.unreachable = false
        }
        // Back on line, scrolled up and to the end again: the second page comes under the first
        up()
        down("Store round, week 20")
        up()
        driver.shows(main, "Store visit report")
    }

    @Test
    fun aLearningLinkWithAGroupOpensThatGroupsMaterials() {
        driver.open("https://learn.example.com/1/my-team/learning?groupId=101", "Sales North")
        assertTrue(server.calls.contains("GET myteam/select-child-groups/101"))
    }

    @Test
    fun aTasksFilterPicksACategoryOnItsOwnScreenAndKeepsIt() {
        val main = driver.open("https://learn.example.com/1/my-team/learning", "Learning")
        driver.tap(main, "Learning")
        driver.tap(main, "Tasks")
        driver.tap(main, "Store visit report")
        fun filter() = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstNotNullOfOrNull { it.menu.findItem(R.id.filter)?.actionView } }
        // The Categories row shows its clear button while a pick is kept on it
        fun categoriesPicked() = driver.waitFor { driver.shownViews(main.window.decorView).firstOrNull { it.id == R.id.clear && driver.viewWithText(it.parent as View, "Categories") != null } }
        filter().performClick()
        // The row opens its picker; the pick, kept on the row, is saved with the filter
        driver.tap(main, "Categories")
        driver.tap(main, "Store checks")
        main.onBackPressed()
        categoriesPicked()
        driver.tap(main, "Done")
        driver.waitFor { server.myTeam.userFilters["1/team_materials_tasks"]?.getAsJsonObject("value")?.get("category_ids")?.toString()?.takeIf { it == "[1]" } }
        filter().performClick()
        categoriesPicked()
        // The saved pick narrows the tasks: back on the module's list only the Store checks task is left
        repeat(2) { main.onBackPressed() }
        driver.waitFor { driver.visibleText(main).takeIf { "Store visit report" in it && "Customer call plan" !in it } }
        // Cleared, the filter is saved empty and the list shows every task again
        driver.tap(main, "Store visit report")
        filter().performClick()
        driver.tap(main, "Clear")
        driver.tap(main, "Done")
        driver.waitFor { server.myTeam.userFilters["1/team_materials_tasks"]?.getAsJsonObject("value")?.takeIf { it.get("category_ids")?.toString() != "[1]" } }
        main.onBackPressed()
        driver.waitFor { driver.visibleText(main).takeIf { "Customer call plan" in it } }
    }

    // ---- answers to review

    @Test
    fun theCheckTasksLinkListsTheAnswersToReviewUntilEachIsAccepted() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/check-tasks")
        driver.shows(main, "Store visit report", "Berg Anna", "Customer call plan", "Dunn Clara")
        // The answer open, accepted
        fun accept(attempt: Int) {
            driver.tap(main, driver.string("common_accept_button_text"))
            val sheet = driver.waitFor { driver.dialog()?.window?.decorView }
            driver.tap(sheet, driver.string("common_accept_button_text"))
            // The sheet's confirm reads OK, as the confirm sheet's does
            driver.tap(sheet, "OK")
            driver.waitFor { server.myTeam.attemptStatus[attempt].takeIf { it == "completed" } }
        }
        driver.tap(main, "Store visit report")
        driver.shows(main, "Shelves full, two price tags missing.")
        accept(9001)
        assertTrue(server.calls.contains("POST myteam/tasks/answer/9001/update"))
        // The last answer reviewed, the list is left with none
        driver.shows(main, "Tasks (1)")
        driver.tap(main, "Customer call plan")
        accept(9003)
        driver.shows(main, driver.string("myteam_widget_require_verification_text"))
        driver.step(2000)
        assertFalse("Customer call plan" in driver.visibleText(main))
        // The list's arrow goes back to Home
        driver.tapBarIcon(main)
        driver.shows(main, "Pay attention")
    }

    @Test
    fun aReviewThatNeverReachesTheServerSaysSo() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/my-team/check-tasks")
        driver.tap(main, "Store visit report")
        driver.tap(main, driver.string("common_accept_button_text"))
        val sheet = driver.waitFor { driver.dialog()?.window?.decorView }
        driver.tap(sheet, driver.string("common_accept_button_text"))
        // The connection drops as the review is sent
        server.shell.unreachable = true
        try {
            driver.tap(sheet, "OK")
            driver.shows(main, driver.string("common_no_network"))
        } finally {
            server.shell.unreachable = false
        }
    }

    // ---- filtering the employees

    @Test
    fun theEmployeesFilterNarrowsTheTeamToAFormAnswer() {
        val main = openTeam()
        driver.shows(main, "3 users")
        val toolbar = driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().first { it.menu.findItem(R.id.action_filter) != null }
        toolbar.menu.performIdentifierAction(R.id.action_filter, 0)
        driver.tap(main, "City")
        // The filter's own search keeps the answers that match
        val search = driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstNotNullOf { it.menu.findItem(R.id.action_search) }
        search.expandActionView()
        (search.actionView as SearchView).setQuery("ber", false)
        driver.waitFor { driver.visibleText(main).takeIf { "Berlin" in it && "Hamburg" !in it } }
        driver.tap(main, "Berlin")
        // Two of the three live in Berlin: the server counts them, then lists them on the tab.
        driver.tap(main, "Show 2 users")
        driver.shows(main, "2 users")
        assertTrue(server.calls.containsAll(listOf("POST myteam/employees/filter/count", "POST myteam/employees/filter")))
    }

    // ---- a team report

    @Test
    fun theUsersActivityReportListsWhoWasActive() {
        val main = openTeam()
        driver.tap(main, "66.7%")
        driver.shows(main, "Anna Berg", "Boris Clark", driver.string("myteam_user_no_activity_text"), "Clara Dunn")
        assertTrue(server.calls.contains("GET myteam/reports/users_activity"))
    }
}
