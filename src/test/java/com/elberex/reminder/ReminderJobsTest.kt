package com.elberex.reminder

import com.elberex.EventListener
import com.elberex.ReminderManager
import com.elberex.core.app.BaseApp
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.data.Event
import com.elberex.data.Reminder
import com.elberex.reminder.constants.ReminderTypes
import com.elberex.reminder.network.ReminderConfigManager
import com.elberex.reminder.network.ReminderResponse
import com.elberex.testing.StandInApp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Local reminders (S3): the reminder settings come from the backend stand-in, the "you haven't
 * used the app" reminders are registered with the reminder manager and come due after their
 * hours; a deleted event shows nothing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class ReminderJobsTest {

    private val app get() = BaseApp.getApplication()

    private fun loadConfigs(): ReminderResponse {
        app.provide<AuthStorage>().apply {
            accessToken = "access-anna"
            refreshToken = "refresh-anna"
        }
        var response: ReminderResponse? = null
        app.provide<ReminderConfigManager>().loadConfigs(
            EmitBuilder<ReminderResponse>().onSuccess { items, _ -> response = items }.build()
        )
        repeat(100) {
            if (response == null) Thread.sleep(20)
        }
        return response!!
    }

    @Test
    fun notUsingAppRemindersComeDueAfterTheirHours() {
        val response = loadConfigs()
        assertTrue(StandInApp.server.calls.contains("GET notifications/reminders"))
        val config = response.success.config.single { it.type == "not_using_app" }
        val reminders = config.reminders!!.map { Reminder((it.hours * 60 * 60).toLong(), it.message) }

        val shown = mutableListOf<String?>()
        val manager = ReminderManager(object : EventListener {
            override fun onEvent(event: Event, reminder: Reminder): Boolean {
                assertEquals(ReminderTypes.NOT_USING_APP, event.type)
                shown += reminder.message
                return true
            }
        })
        manager.registerReminders(ReminderTypes.getTypeFrom(config.type)!!, reminders)

        ShadowLooper.idleMainLooper(23, TimeUnit.HOURS)
        assertTrue(shown.isEmpty())
        ShadowLooper.idleMainLooper(2, TimeUnit.HOURS)
        assertEquals(listOf("You haven't opened the app for a day"), shown)
        ShadowLooper.idleMainLooper(48, TimeUnit.HOURS)
        assertEquals(2, shown.size)
    }

    @Test
    fun deletedEventShowsNothingUntilFiredAgain() {
        val shown = mutableListOf<Event>()
        val manager = ReminderManager(object : EventListener {
            override fun onEvent(event: Event, reminder: Reminder): Boolean = shown.add(event)
        })
        manager.registerReminders(2100, listOf(Reminder(7200, "A new test #TITLE# is waiting")))
        manager.deleteEvent(2100)
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS)
        assertTrue(shown.isEmpty())

        manager.fireEvent(2100, objectId = 5)
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS)
        assertEquals(5, shown.single().objectId)
        assertNotNull(ReminderTypes.getTypeNameFrom(shown.single().type))
    }
}
