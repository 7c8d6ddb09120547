package com.elberex.core.module

import com.elberex.core.services.reminder.ReminderParams

/**
 * A module's part in local reminders: which reminder types are its own, the periods the server
 * set for them, and the notification to show when one fires.
 */
interface ReminderHandler {
    fun isTypeForModule(type: String): Boolean
    fun registerPeriodsWithType(type: String, periods: List<*>)
    fun getObjectForType(type: String?, objectId: Int): ReminderParams?
}
