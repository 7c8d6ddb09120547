package com.elberex

import com.elberex.data.Event
import com.elberex.data.Reminder

/**
 * Told by the [ReminderManager] when a reminder is due; returns whether it was shown.
 */
interface EventListener {
    fun onEvent(event: Event, reminder: Reminder): Boolean
}
