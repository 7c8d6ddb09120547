package com.elberex

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.elberex.data.Event
import com.elberex.data.Reminder

/**
 * Local reminders: each event type has its reminders (each after its own period). Firing an event
 * starts its reminders from now; each one that comes due is handed to the [listener]. Deleting an
 * event cancels the reminders still pending. Reminders are timed on the main looper, so they live
 * as long as the app's process.
 */
class ReminderManager(var listener: EventListener? = null) {

    /** A module's reminder handler that schedules its own reminders with the manager. */
    interface Client {
        fun attach(manager: ReminderManager)
    }

    private class Pending(val event: Event, val reminder: Reminder, val dueAt: Long) : Runnable {
        var manager: ReminderManager? = null
        override fun run() {
            manager?.deliver(this)
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private val reminders = HashMap<Int, List<Reminder>>()
    private val pending = mutableListOf<Pending>()

    /** Replaces the reminders of [eventType] and starts them from now. */
    @Synchronized
    fun registerReminders(eventType: Int, reminders: List<Reminder>) {
        this.reminders[eventType] = reminders.toList()
        deleteEvent(eventType)
        fireEvent(eventType)
    }

    fun getReminders(eventType: Int): List<Reminder> = reminders[eventType].orEmpty()

    /** Starts the reminders of [eventType] (about [objectId]) from now; ones already pending stay. */
    @Synchronized
    fun fireEvent(eventType: Int, objectId: Int = 0) {
        val now = SystemClock.uptimeMillis()
        reminders[eventType].orEmpty().forEach { reminder ->
            val entry = Pending(Event(eventType, objectId), reminder, now + reminder.periodInSeconds * 1000)
            entry.manager = this
            pending += entry
            handler.postAtTime(entry, entry.dueAt)
        }
    }

    /** Cancels the pending reminders of [eventType] (of every object). */
    @Synchronized
    fun deleteEvent(eventType: Int) {
        pending.filter { it.event.type == eventType }.forEach { cancel(it) }
    }

    /** Cancels the pending reminders about one object. */
    @Synchronized
    fun deleteEvent(eventType: Int, objectId: Int) {
        pending.filter { it.event.type == eventType && it.event.objectId == objectId }.forEach { cancel(it) }
    }

    /** The event types with reminders still pending. */
    @Synchronized
    fun pendingEvents(): List<Int> = pending.map { it.event.type }.distinct()

    private fun cancel(entry: Pending) {
        handler.removeCallbacks(entry)
        entry.manager = null
        pending.remove(entry)
    }

    private fun deliver(entry: Pending) {
        synchronized(this) {
            if (!pending.remove(entry)) return
        }
        listener?.onEvent(entry.event, entry.reminder)
    }
}
