/*
 * Drives the whole app through the events module: the tabbed list, event details opened by link,
 * signing up and cancelling, the calendar by month and by day, adding a day to the device calendar
 * and starting an online meeting. Each test checks what the screen shows and which API calls the
 * server recorded, and some also read the server's stored event state. The video service is reset
 * before every test. FakeCalendarProvider takes the device calendar's place in the test that adds
 * a day.
 */
package com.elberex.events

import android.Manifest
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.testing.WholeAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.TimeZone
import videoservice.VideoService

/**
 * The events module as the app shows it: started from the launcher, signed in with the stand-in's first
 * account (anna), the events opened from the side menu or an event by its public link. A tall screen, so every row of the details is laid out.
 */
@Config(qualifiers = "w360dp-h2000dp-mdpi")
class EventsJobsTest : WholeAppTest() {

    /**
     * Runs before every test, so the currentMeeting checks below start from the reset state and
     * not from a meeting an earlier test started.
     */
    @Before
    fun noMeeting() = VideoService.reset()

    @Test
    fun theTabsListTheUsersEventsAndTheOpenOnes() {
        val main = driver.startSignedIn()
        driver.openModule(main, "Events")
        driver.shows(main, "Assigned", "Available", "Completed", "Leadership plan", "Online onboarding")
        driver.tap(main, "Available")
        driver.shows(main, "Sales training", "Product webinar")
        // Both the list request and the event types request must have reached the server.
        assertTrue(server.calls.containsAll(listOf("POST events/list", "GET events/types")))
        // An event's page goes back by the arrow at its bar's start
        driver.tapFor(main, "Sales training", "How to sell our products.")
        // Going back counts as done when the list text is shown again and the event's description
        // is gone.
        driver.tapBarIcon(main)
        driver.waitFor { driver.visibleText(main).takeIf { "Product webinar" in it && "How to sell" !in it } }
    }

    @Test
    fun signingUpAndCancellingChangeTheUsersState() {
        val main = driver.open("https://learn.example.com/1/events/1", "Sales training")
        driver.tap(main, driver.string("events_participate_button_text"))
        val cancel = driver.string("events_refuse_text")
        driver.shows(main, driver.string("events_status_i_am_going_text"), cancel)
        // Signing up records exactly one action for event 1 on the server.
        assertEquals(listOf("join 1 11"), server.events.actions[1])

        driver.tap(main, cancel)
        // Cancelling may ask for confirmation; if a dialog opens, its button with the same label
        // is tapped.
        driver.dialog()?.let { driver.tap(it.window!!.decorView, cancel) }
        // Waits until the cancel is recorded as the event's second action.
        driver.waitFor { server.events.actions[1]!!.takeIf { it.size == 2 } }
        driver.shows(main, driver.string("events_participate_button_text"))
        assertEquals(0, server.events.status(1, 1))
    }

    @Test
    fun detailsShowTheEventItsDaysAndItsMaterialIsFetched() {
        val main = driver.open("https://learn.example.com/1/events/1", "Sales training")
        driver.shows(main, "Training", "50 points", "Irina Petrova", "Morning group", "How to sell our products.", "10:00 start, 13:00 lunch")
        assertTrue(server.calls.containsAll(listOf("GET events/1", "GET events/1/sessions")))
        // The PDF viewer can't draw on this host; the file reaches the app.
        driver.tap(main, "sales-training.pdf")
        // Only the file request is awaited, as the viewer cannot draw here.
        driver.waitFor { server.calls.firstOrNull { it == "GET events/files/sales-training.pdf" } }
    }

    @Test
    fun theCalendarShowsTheEventsByMonthAndByDay() {
        val main = driver.open("https://learn.example.com/1/events/calendar", "Month")
        driver.tap(main, "Month")
        // The days with events carry a mark
        driver.waitFor { driver.shownViews(main.window.decorView).firstOrNull { it.id == R.id.is_new } }
        // The online onboarding starts two hours after the stand-in does: on today's timeline, or the next day's
        driver.tap(main, "Day")
        // startedAt is in seconds, so two hours are added before converting to milliseconds. For
        // example, a server started at 23:00 puts the event at 01:00 on the next day, so the day
        // view is moved forward once with the right arrow.
        val startsAt = java.util.Calendar.getInstance().apply { timeInMillis = (server.events.startedAt + 2 * 3600) * 1000 }
        if (startsAt.get(java.util.Calendar.DAY_OF_YEAR) != java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)) {
            driver.waitFor { main.findViewById<android.view.View>(R.id.right)?.takeIf { it.isShown } }.performClick()
        }
        driver.tap(main, "Online onboarding")
        driver.shows(main, "Meet the team online.")
        assertTrue(server.calls.contains("GET events/calendar"))
    }

    @Test
    fun theMonthMarksAsWeekendTheDaysUnderSaturdayAndSunday() {
        val main = driver.open("https://learn.example.com/1/events/calendar", "Month")
        driver.tap(main, "Month")
        val month = driver.waitFor {
            driver.shownViews(main.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.id == R.id.month && it.childCount > 0 }
        }
        // Header names in display order, used to find the column of each day cell.
        val names = (month.parent as View).findViewById<ViewGroup>(R.id.week_day_name_container).children.map { (it as TextView).text.toString() }.toList()
        // shortWeekdays is indexed by the Calendar day constants, so this picks the short names
        // for Saturday and Sunday in the default locale.
        val weekend = DateFormatSymbols.getInstance().shortWeekdays.let { listOf(it[Calendar.SATURDAY], it[Calendar.SUNDAY]) }
        // Cells with empty titles are skipped, as only numbered days are checked.
        month.children.map { it to it.findViewById<TextView>(R.id.title) }.filter { (_, title) -> title.text.isNotEmpty() }.forEach { (cell, title) ->
            val column = names[month.getChildAdapterPosition(cell) % names.size]
            // A day must be selected exactly when its column is a weekend name; case is ignored in
            // case the headers use different casing.
            assertEquals("day ${title.text} under $column", weekend.any { it.equals(column, ignoreCase = true) }, title.isSelected)
        }
    }

    @Test
    fun aDayIsAddedToTheDeviceCalendar() {
        // inserted lives in the companion object and outlives a single test, so it is cleared
        // before use.
        Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY)
        FakeCalendarProvider.inserted.clear()
        // Both permissions are granted first; without them adding to the calendar would not reach
        // the provider.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        val main = driver.open("https://learn.example.com/1/events/1", "Sales training")
        val add = driver.string("events_add_to_calendar_button")
        driver.tap(main, add)
        val dialog = driver.waitFor { driver.dialog() }
        // The dialog is confirmed by its button with the same label as the one that opened it.
        driver.tap(dialog.window!!.decorView, add)

        val (table, values) = driver.waitFor { FakeCalendarProvider.inserted.firstOrNull() }
        // The table is the last path segment of the insert URI.
        assertEquals("events", table)
        assertEquals("Sales training", values.getAsString(CalendarContract.Events.TITLE))
        assertTrue(values.getAsString(CalendarContract.Events.EVENT_LOCATION).contains("Main office, room 4"))
        // The event is expected to be written in the device's default time zone.
        assertEquals(TimeZone.getDefault().id, values.getAsString(CalendarContract.Events.EVENT_TIMEZONE))
    }

    @Test
    fun theHostStartsTheOnlineMeetingOfADay() {
        val main = driver.open("https://learn.example.com/1/events/4", "Online onboarding")
        driver.tap(main, driver.string("events_start_zoom_meeting_button"))
        val meeting = driver.waitFor { VideoService.currentMeeting }
        assertEquals("900-411-000", meeting.meetingId)
        // The meeting is expected to be started as host, not joined.
        assertTrue(meeting.isHost)
        assertTrue(server.calls.contains("GET events/days/411/zoom"))
    }

    @Test
    fun withoutTheCompanysMeetingKeyTheMeetingDoesNotStartAndTheUserIsTold() {
        // Removes the key from the default settings of module 4 in the server's company data,
        // before the event is opened.
        server.core.companies.getValue(1).getAsJsonArray("modules").map { it.asJsonObject }.single { it["id"].asInt == 4 }
            .getAsJsonObject("default_settings").remove("zoom_android_sdk_key")
        val main = driver.open("https://learn.example.com/1/events/4", "Online onboarding")
        driver.tap(main, driver.string("events_start_zoom_meeting_button"))
        driver.shows(main, driver.string("events_unable_to_start_or_join_zoom_not_enough_data_from_server_error"))
        // No meeting may be started once the key is missing.
        assertNull(VideoService.currentMeeting)
    }
}
