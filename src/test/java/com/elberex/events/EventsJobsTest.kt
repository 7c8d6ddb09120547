package com.elberex.events

import android.provider.CalendarContract
import com.elberex.common_utils.notification.Message
import com.elberex.conference.VideoConferenceImplementationProvider
import com.elberex.conference_api.VideoConference
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.events.data.filter.EventTypeFilter
import com.elberex.events.data.models.EventStatus
import com.elberex.events.data.models.EventTab
import com.elberex.events.data.repository.CalendarRepository
import com.elberex.events.data.repository.DayModel
import com.elberex.events.data.repository.EventModel
import com.elberex.events.data.repository.EventsRepository
import com.elberex.events.data.repository.ZoomManager
import com.elberex.events.message.EventMessage
import com.elberex.events.screens.details.EventDetailsViewModel
import com.elberex.events.screens.home.list.EventsListViewModel
import com.elberex.feature_api.FeatureDependencies
import com.elberex.testing.StandInApp
import com.elberex.testing.firstAfter
import com.elberex.testing.signInAsAnna
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import videoservice.VideoService
import com.elberex.testing.waitUntil

/**
 * The events module's jobs against the backend stand-in: the lists of the tabs with search and
 * filters (F1), signing up and cancelling (F2), an event's details with its sessions (F3), adding
 * a day to the device calendar (F4), the online meeting of a day (F5) and the calendar (F6).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class EventsJobsTest {

    private val app get() = BaseApp.getApplication()
    private val server get() = StandInApp.server
    private val repository get() = app.provide<EventsRepository>()

    @Before
    fun signIn() = runBlocking {
        app.assembly.addDependencyContainer(EventsTestBindings(app))
        signInAsAnna(app)
        app.provide<ConfigurationManager>().apply { updateConfiguration(1); updateModules() }
        // What the router does first: the feature registers its providers
        EventsFeatureHolder.get(object : FeatureDependencies {})
        VideoService.reset()
    }

    private fun ids(state: EventsListViewModel.EventListState) = runBlocking {
        Pair(state.plans.first()?.page?.items.orEmpty().map { it.id }, state.events.first()!!.page.items.map { it.id })
    }

    @Test
    fun tabsListTheirEventsAsPlansAndDatedOnes() {
        val viewModel = app.provide<EventsListViewModel>()
        viewModel.request()

        // Assigned: the undated plan the user takes part in, then the dated events
        assertEquals(Pair(listOf(3), listOf(4)), ids(firstAfter(viewModel.getEventsRequestFlow(EventTab.Assigned)) {}))
        assertEquals(Pair(emptyList<Int>(), listOf(1, 2, 5)), ids(firstAfter(viewModel.getEventsRequestFlow(EventTab.Available)) {}))
        assertEquals(Pair(emptyList<Int>(), listOf(6)), ids(firstAfter(viewModel.getEventsRequestFlow(EventTab.Completed)) {}))

        val sales = runBlocking { firstAfter(viewModel.getEventsRequestFlow(EventTab.Available)) {}.events.first()!!.page.items.first() }
        assertEquals("Training", sales.type.name)
        assertTrue(sales.isRequired)
        assertTrue(sales.status.userState is EventModel.Status.State.Available)
        assertEquals(50, sales.rating!!.maxPoints)
    }

    @Test
    fun searchAndFiltersNarrowTheList() {
        val viewModel = app.provide<EventsListViewModel>()
        viewModel.request()

        viewModel.onQueryChange("webinar")
        assertEquals(listOf(2), ids(firstAfter(viewModel.getEventsRequestFlow(EventTab.Available)) {}).second)

        viewModel.onQueryChange(null)
        viewModel.onFilterChange(listOf(EventTypeFilter.EventTypeOption("Training", 1)))
        assertEquals(listOf(1, 5), ids(firstAfter(viewModel.getEventsRequestFlow(EventTab.Available)) {}).second)

        viewModel.onFilterChange(listOf(RequiredFilter.RequiredOption("Compulsory")))
        assertEquals(listOf(1, 5), ids(firstAfter(viewModel.getEventsRequestFlow(EventTab.Available)) {}).second)
        assertTrue(server.calls.contains("POST events/list"))
    }

    @Test
    fun signingUpForASessionAndCancellingChangeTheUsersState() = runBlocking {
        val viewModel = app.provide<EventDetailsViewModel>()
        // The webinar asks for confirmation: the request waits for it
        viewModel.join(2, 21)
        waitUntil { server.events.actions[1].orEmpty().isNotEmpty() }
        assertEquals(listOf("join 2 21"), server.events.actions[1])
        assertTrue(repository.getEvent(2).status.userState is EventModel.Status.State.Requested)

        viewModel.leave(2)
        waitUntil { server.events.actions[1]!!.size == 2 }
        assertTrue(repository.getEvent(2).status.userState is EventModel.Status.State.Available)
    }

    @Test
    fun signUpIsRefusedWithoutASessionOrAfterRegistrationCloses() {
        fun code(block: suspend () -> Unit): Int = runBlocking {
            try {
                block()
                fail("expected an error")
                0
            } catch (e: CodeException) {
                e.code
            }
        }
        // Several sessions: one must be chosen, and not a full one
        assertEquals(4303, code { repository.join(2, null) })
        assertEquals(4302, code { repository.join(2, 22) })
        // The safety briefing's registration is over
        assertEquals(4302, code { repository.join(5, null) })
        // Only a participant can cancel
        assertEquals(4304, code { repository.leave(1) })
        assertTrue(server.events.actions[1].isNullOrEmpty())
    }

    @Test
    fun detailsShowTheEventItsSessionsAndDays() {
        val viewModel = app.provide<EventDetailsViewModel>()
        val details = firstAfter(viewModel.requestEvent(4, 1)) { viewModel.requestData() }

        val event = details.event
        assertEquals("Sales training", event.name)
        assertEquals("Irina Petrova", event.speaker!!.name)
        assertTrue(event.file!!.share)
        assertTrue(event.file!!.file.url.endsWith("/files/sales-training.pdf"))
        assertEquals("10:00 start, 13:00 lunch", event.schedule)

        val sessions = runBlocking { details.sessions.first() }.page.items
        assertEquals(listOf(11), sessions.map { it.session.id })
        val days = sessions.single().days
        assertEquals(listOf(DayModel.Type.OFFLINE, DayModel.Type.ZOOM), days.map { it.day.type })
        assertEquals("Main office, room 4", days.first().day.address)
        // Not signed up yet: the place stays hidden
        assertFalse(sessions.single().isParticipate)
        assertFalse(days.first().showAddress)
        assertEquals(DayModel.Status.NOT_STARTED, days.first().status)
    }

    @Test
    fun aDayIsAddedToTheDeviceCalendarWithAReminder() = runBlocking {
        Robolectric.setupContentProvider(FakeCalendarProvider::class.java, CalendarContract.AUTHORITY)
        FakeCalendarProvider.inserted.clear()
        val event = repository.getEvent(1)
        repository.getSessionsByEvent(1).getFlow().first()
        val day = 111

        repository.addToCalendar(event.id, day, "https://learn.example.com/1/events/1-link")

        val (table, values) = FakeCalendarProvider.inserted.first()
        assertEquals("events", table)
        assertEquals("Sales training", values.getAsString(CalendarContract.Events.TITLE))
        assertEquals(FakeCalendarProvider.CALENDAR_ID, values.getAsLong(CalendarContract.Events.CALENDAR_ID))
        assertTrue(values.getAsString(CalendarContract.Events.EVENT_LOCATION).contains("Main office, room 4"))
        assertTrue(values.getAsString(CalendarContract.Events.DESCRIPTION).contains("https://learn.example.com/1/events/1-link"))
        val reminder = FakeCalendarProvider.inserted[1].second
        assertEquals(24 * 60, reminder.getAsInteger(CalendarContract.Reminders.MINUTES))
    }

    @Test
    fun theHostStartsTheOnlineMeetingOfADay() = runBlocking {
        val params = repository.getZoomParams(4, 411)
        assertTrue(params.isHost)
        assertEquals("events-sdk-key", params.key)

        app.provide<ZoomManager>().startOrJoin(params)

        val meeting = VideoService.currentMeeting!!
        assertEquals("900-411-000", meeting.meetingId)
        assertTrue(meeting.isHost)
        val conference = VideoConferenceImplementationProvider().videoConference
        assertTrue(conference.isConferenceRunning)
        conference.stopWork()
        assertFalse(conference.isConferenceRunning)
    }

    @Test
    fun meetingDataIsRefusedToNonParticipantsAndMissingDataIsReported() = runBlocking {
        // Not signed up for the sales training: no meeting data
        try {
            repository.getZoomParams(4, 112)
            fail("expected an error")
        } catch (e: Throwable) {
            assertFalse(e is VideoConference.ConferenceThrowable)
        }
        val withoutKey = EventsRepository.ZoomParams("", "", "1", "", "User", "1", "", "", false, "")
        try {
            app.provide<ZoomManager>().startOrJoin(withoutKey)
            fail("expected an error")
        } catch (e: VideoConference.ConferenceThrowable) {
            val message = EventMessage.error(e) as Message.Resource
            assertEquals(R.string.events_unable_to_start_or_join_zoom_not_enough_data_from_server_error, message.stringId)
        }
        assertNull(VideoService.currentMeeting)
    }

    @Test
    fun calendarShowsTheDaysOfEventsAndCountsTheOpenOnes() = runBlocking {
        val calendar = app.provide<CalendarRepository>()
        val inTwoDays = (System.currentTimeMillis() / 1000).toInt() + 48 * 3600
        val day = calendar.getDayPageFlow(inTwoDays).first().page.items.single()
        assertTrue(day.items.any { it.eventId == 1 && it.name == "Sales training" })
        assertFalse(day.isToday)

        val month = calendar.getMonthPageFlow().first().page.items.single()
        assertEquals(7, month.weekDaysTitleList.size)
        assertTrue(month.days.any { it.isToday })

        // What the calendar's banner counts: events open for sign-up, dated or not
        val open = listOf(false, true).sumOf {
            repository.getEventsCount(EventsRepository.Filter(false, it, false, listOf(EventStatus.Available), emptyList(), "", true))
        }
        assertEquals(3, open)
    }
}
