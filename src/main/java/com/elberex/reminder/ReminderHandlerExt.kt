package com.elberex.reminder

import com.elberex.ReminderManager
import com.elberex.core.module.ReminderHandler

/**
 * Hands the reminder manager to a module's reminder handler that schedules its own reminders; a
 * handler without reminders has nothing to attach.
 */
internal fun ReminderHandler.attachReminder(reminderManager: ReminderManager) {
    (this as? ReminderManager.Client)?.attach(reminderManager)
}
