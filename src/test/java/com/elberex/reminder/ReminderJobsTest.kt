package com.elberex.reminder

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.elberex.ReminderManager
import com.elberex.core.app.BaseApp
import com.elberex.reminder.constants.ReminderTypes
import com.elberex.testing.WholeAppTest
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Local reminders, with the app's own reminders as its start schedules them: a deleted event
 * shows nothing until it is fired again.
 */
class ReminderJobsTest : WholeAppTest() {

    @Test
    fun deletedEventShowsNothingUntilFiredAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = driver.startSignedIn()
        val reminders = BaseApp.getApplication().provide<ReminderManager>()
        val away = ReminderTypes.NOT_USING_APP
        driver.waitFor { reminders.pendingEvents().takeIf { away in it } }
        // The user has left the app.
        driver.activities.first { it.get() === main }.pause().stop()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

        reminders.deleteEvent(away)
        ShadowLooper.idleMainLooper(2, TimeUnit.DAYS)
        assertTrue(notifications.allNotifications.isEmpty())

        reminders.fireEvent(away)
        ShadowLooper.idleMainLooper(25, TimeUnit.HOURS)
        val shown = notifications.allNotifications.single()
        assertEquals("You haven't opened the app for a day", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
