package com.elberex.reminder

import com.elberex.EventListener
import com.elberex.ReminderManager
import com.elberex.data.Event
import com.elberex.data.Reminder
import com.elberex.reminder.constants.ReminderTypes
import com.elberex.testing.WholeAppTest
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/**
 * Local reminders (S3): a deleted event shows nothing until it is fired again.
 */
class ReminderJobsTest : WholeAppTest() {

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
