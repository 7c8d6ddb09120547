package com.elberex.tasks

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.Location
import android.location.LocationManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.commonresources.views.ElberexRadioButton
import com.elberex.core.screens.FullImageScreen
import com.elberex.testing.WholeAppTest
import com.elberex.testing.disconnectNetwork
import com.elberex.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The tasks module as the app shows it: started from the launcher, signed in with the stand-in's first
 * account (anna), the tasks (module 5) opened from the side menu or a task by its link. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class TasksJobsTest : WholeAppTest() {

    private fun openTasks(main: MainActivity = driver.startSignedIn()): MainActivity {
        driver.openModule(main, "Tasks")
        return main
    }

    private fun openTask(id: Int, text: String): MainActivity {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/tasks/$id")
        driver.shows(main, text)
        return main
    }

    /**
     * The first answer field: as a user types, it takes the focus and gets [text]; it keeps the focus until the next tap.
     * The activity is told which view has the focus, as Android does (this host's activity doesn't follow it).
     */
    private fun type(activity: Activity, text: String) {
        val field = driver.waitFor { driver.shownViews(activity.window.decorView).filterIsInstance<EditText>().firstOrNull() }
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field)
        field.setText(text)
    }

    private fun answer(taskId: Int) = driver.waitFor { server.tasks.answers.getValue(1).firstOrNull { it["task_id"].asInt == taskId && it["id"].asInt != 901 } }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tasksAreListedByCategoryWithTheirPointsAndTheReworkCount() {
        val main = openTasks()
        driver.shows(main, "Store checks", "Shelf check", "10 points", "Price tags", "Reports", "Daily report", "1 answer to rework")
        assertTrue(server.calls.containsAll(listOf("POST categories", "POST tasks", "GET tasks/refinement-count-widget")))
        // Other modules hold new items, so the menu icon at the bar's start carries the dot of news (at its top end); it opens the side menu
        driver.menuIconWithDot(main)
        driver.tapBarIcon(main)
        driver.waitFor { main.findViewById<DrawerLayout>(R.id.drawer).apply { computeScroll() }.takeIf { it.isDrawerOpen(GravityCompat.START) } }
    }

    @Test
    fun theTasksAreFilteredByACategoryFromTheBar() {
        val main = openTasks()
        driver.shows(main, "Shelf check", "Daily report")
        // The bar's filter offers the categories once they are loaded
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<Toolbar>().firstNotNullOfOrNull { it.menu.findItem(R.id.filter)?.takeIf { item -> item.isVisible }?.actionView } }.performClick()
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<CompoundButton>().firstOrNull { it.text == "Reports" } }.performClick()
        driver.shownViews(main.window.decorView).first { it.id == R.id.done_btn }.performClick()
        driver.waitFor { driver.visibleText(main).takeIf { "Daily report" in it && "Shelf check" !in it } }
    }

    @Test
    fun tasksOffLineSayThereIsNoConnection() {
        val main = driver.startSignedIn()
        disconnectNetwork(app)
        server.shell.unreachable = true
        try {
            driver.shows(openTasks(main), "No internet connection")
        } finally {
            server.shell.unreachable = false
        }
    }

    @Test
    fun aTaskIsCheckedForItsRequiredFieldsThenSentWithItsChoice() {
        val main = openTask(11, "Check the shelves of your store.")
        val send = driver.string("tasks_send_button")
        // Sent empty: the required fields are marked and nothing reaches the server
        driver.tap(main, send)
        driver.shows(main, driver.string("tasks_field_required_error"))
        assertTrue(server.calls.none { it == "POST tasks/11/answers" })

        type(main, "4")
        driver.tap(main, "Good")
        driver.tap(main, send)
        driver.shows(main, driver.string("tasks_check_title"), "A manager will review your answer.")
        val values = answer(11).getAsJsonArray("values").map { it.asJsonObject }.associateBy { it["id"].asInt }
        assertEquals("4", values.getValue(111)["value"].asString)
        assertEquals(listOf(1), values.getValue(112).getAsJsonArray("option_ids").map { it.asInt })
        assertTrue(server.calls.contains("POST tasks/11/answers"))
    }

    @Test
    fun aTaskWithAnImageIsToldAboutInASheetWhoseImageOpensFull() {
        val main = openTask(11, "Check the shelves of your store.")
        driver.waitFor { driver.shownViews(main.window.decorView).firstOrNull { it.id == R.id.info_layout } }.performClick()
        val about = driver.waitFor { driver.dialog() }.window!!.decorView
        driver.waitFor { driver.viewWithText(about, "Check the shelves of your store.") }
        driver.waitFor { driver.shownViews(about).firstOrNull { it.id == R.id.image } }.performClick()
        driver.screenOf<FullImageScreen>(main)
        assertTrue(server.calls.contains("GET tasks/files/shelf.png"))
    }

    @Test
    fun aDraftKeepsTheAnswerAndIsContinuedFromTheTasks() {
        val main = openTask(11, "Check the shelves of your store.")
        type(main, "7")
        openTasks(main)
        driver.shows(main, driver.string("tasks_draft_continue") + " (1)")
        // The draft's row comes before the tasks
        driver.tap(main, "Shelf check")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull { it.text.toString() == "7" } }
    }

    @Test
    fun aTaskFormKeepsItsTextWhenThePhoneTurns() {
        val main = openTasks()
        driver.tap(main, "Price tags")
        type(main, "A-123")
        RuntimeEnvironment.setQualifiers("+land")
        driver.activities.last { it.get() === main }.configurationChange()
        // The same form, turned, with the text typed (the main screen is not made again)
        driver.waitFor { driver.top()?.takeIf { it.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE } }
        driver.waitFor { driver.shownViews(driver.top()!!.window.decorView).filterIsInstance<EditText>().firstOrNull { it.text.toString() == "A-123" } }
    }

    @Test
    fun theHistoryListsTheUsersAnswers() {
        val main = openTasks()
        driver.tap(main, driver.string("tasks_history_subsection_title_text"))
        driver.waitFor { server.calls.firstOrNull { it == "POST tasks/answers" } }
        driver.shows(main, "Shelf check", driver.string("common_needs_improvement_status_text"), "Price tags")
        // Both answers came on the first page: the page after it, empty, is the last asked for
        driver.step(2000)
        assertTrue(server.calls.count { it == "POST tasks/answers" } <= 2)
    }

    @Test
    fun anAnswerSentBackIsReworkedFromTheHistory() {
        val main = openTasks()
        driver.tap(main, driver.string("tasks_history_subsection_title_text"))
        driver.tap(main, "Shelf check")
        driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull { it.text.toString() == "3" } }
        // The reviewer's comments on the answer and on its photo field are shown with it, signed with core's name
        driver.shows(main, "Add a photo, please.", "The photo is missing", "Vera Lang")
        type(main, "5")
        driver.tap(main, driver.string("tasks_send_button"))
        driver.waitFor { server.calls.firstOrNull { it == "PUT tasks/11/answers/901" } }
        val reworked = server.tasks.answers.getValue(1).first { it["id"].asInt == 901 }
        assertEquals("checking", reworked["status"].asString)
        assertTrue(reworked.toString(), reworked.toString().contains("\"5\""))
    }

    @Test
    fun aTaskIsMadeAFavoriteSharedAndItsAnswersLimitClosesIt() {
        val main = openTask(12, "Tell us how the day went.")
        driver.waitFor { driver.shownViews(main.window.decorView).firstOrNull { it.id == R.id.favorite } }.performClick()
        driver.waitFor { server.calls.firstOrNull { it == "POST favorites/update" } }
        driver.tap(main, "Share")
        val shared = driver.waitFor { driver.started.firstNotNullOfOrNull { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT) } }
        assertTrue(shared, shared.contains("/tasks/12"))

        // The daily report takes one answer a day: sent, it tells when it can be run again
        type(main, "Done")
        driver.tap(main, driver.string("tasks_send_button"))
        driver.shows(main, "You can run the task again in")
        assertEquals("completed", answer(12)["status"].asString)
        // A task without a limit shows its completion text
        driver.launch("https://learn.example.com/1/tasks/13")
        driver.shows(main, "Scan the price tags.")
        driver.tap(main, driver.string("tasks_send_button"))
        driver.shows(main, driver.string("tasks_success_title"), "Done")
    }

    @Test
    fun aTaskThatTakesTheLocationOnSendAsksForItThenSendsItWithTheAnswer() {
        val main = openTask(14, "Check in at the end of your route.")
        driver.tap(main, driver.string("tasks_send_button"))
        // The app may not read the location yet: the user is asked, and grants it
        val asked = driver.waitFor { shadowOf(main).lastRequestedPermission }
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in asked.requestedPermissions)
        assertTrue(server.calls.none { it == "POST tasks/14/answers" })
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62; time = System.currentTimeMillis() })
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        driver.shows(main, driver.string("tasks_success_title"), "Route saved.")
        val location = answer(14)["send_geolocation"].asJsonObject
        assertEquals(55.75, location["lat"].asDouble, 0.0)
        assertEquals(37.62, location["lng"].asDouble, 0.0)
    }

    @Test
    fun aTaskThatMayTakeTheLocationOnStartGoesOnWithoutItAfterBackOnTheRefusal() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/tasks/18")
        // The user refuses access, then presses back on the dialog that says so: the task goes on without it
        val asked = driver.waitFor { shadowOf(main).lastRequestedPermission }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        driver.shows(main, driver.string("tasks_no_access_to_geoposition_text"))
        driver.dialog()!!.onBackPressed()
        driver.shows(main, "Tell us about your store visit.", "Notes")
        type(main, "Shop 4 visited")
        driver.tap(main, driver.string("tasks_send_button"))
        driver.shows(main, driver.string("tasks_success_title"), "Visit saved.")
        assertEquals("Shop 4 visited", answer(18).getAsJsonArray("values")[0].asJsonObject["value"].asString)
    }

    @Test
    fun aTaskWithAWeekOrMonthLimitTellsWhenItCanBeRunAgain() {
        // The weekly audit was answered this week: it opens on its limit
        val main = openTasks()
        driver.tap(main, "Weekly audit")
        driver.shows(main, "You can run the task again in", driver.string("tasks_back_to_tasks_btn"))
        // The monthly survey takes its one answer, then tells when it can be run again
        driver.launch("https://learn.example.com/1/tasks/16")
        driver.shows(main, "How was your month?")
        driver.tap(main, driver.string("tasks_send_button"))
        driver.shows(main, "You can run the task again")
        assertEquals("completed", answer(16)["status"].asString)
    }

    @Test
    fun anAnswersDetailsShowTheOptionChosen() {
        val main = openTasks()
        driver.tap(main, driver.string("tasks_history_subsection_title_text"))
        driver.tap(main, "Weekly audit")
        driver.shows(main, "All in order", "Clean", "Untidy")
        val chosen = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<ElberexRadioButton>().firstOrNull { it.isChecked } }
        assertEquals("Clean", driver.shownViews(chosen).filterIsInstance<TextView>().first { it !is RadioButton }.text.toString())
    }
}
