package com.elberex.tasks

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elberex.R
import com.elberex.testing.WholeAppTest
import com.elberex.view.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * The tasks module as the app shows it (G1, G2, G4): started from the launcher, signed in with the stand-in's first
 * account (anna), the tasks (module 5) opened from the side menu or a task by its link. A tall screen, so every row is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class TasksJobsTest : WholeAppTest() {

    private fun openTasks(): MainActivity {
        val main = driver.startSignedIn()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START, false)
        tap(main, "Tasks")
        drawer.closeDrawer(GravityCompat.START, false)
        return main
    }

    private fun shows(activity: Activity, vararg texts: String) =
        driver.waitFor { driver.visibleText(activity).takeIf { shown -> texts.all { it in shown } } }

    /** Taps the shown view with [text], or the clickable view around it. */
    private fun tap(activity: Activity, text: String) {
        var view: View = driver.waitFor {
            driver.shownViews(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
        }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    @Test
    fun tasksAreListedByCategoryWithTheirPointsAndTheReworkCount() {
        val main = openTasks()
        shows(main, "Store checks", "Shelf check", "10 points", "Price tags", "Reports", "Daily report", "1 answer to rework")
        assertTrue(server.calls.containsAll(listOf("POST categories", "POST tasks", "GET tasks/refinement-count-widget")))
    }

    @Test
    fun aTaskIsFilledInAndSent() {
        val main = driver.startSignedIn()
        driver.launch("https://learn.example.com/1/tasks/12")
        shows(main, "Tell us how the day went.", "Summary")
        // As a user types: the field takes the focus, gets the text, and the next tap takes the focus away.
        val summary = driver.waitFor { driver.shownViews(main.window.decorView).filterIsInstance<EditText>().firstOrNull() }
        summary.requestFocus()
        summary.setText("Busy day")
        summary.clearFocus()
        driver.step()
        tap(main, driver.string("tasks_send_button"))
        val answer = driver.waitFor { server.tasks.answers.getValue(1).firstOrNull { it["task_id"].asInt == 12 } }
        assertTrue(answer.toString(), answer.toString().contains("Busy day"))
        assertTrue(server.calls.contains("POST tasks/12/answers"))
    }

    @Test
    fun theHistoryListsTheUsersAnswers() {
        val main = openTasks()
        tap(main, driver.string("tasks_history_subsection_title_text"))
        driver.waitFor { server.calls.firstOrNull { it == "POST tasks/answers" } }
        shows(main, "Shelf check")
    }
}
