package com.elberex.reminder.network

import com.elberex.core.data.api.BaseElberexBean

/**
 * The server's reminder settings: for each type (a module's reminder type or "not_using_app"), the
 * reminders to show after so many hours.
 */
class ReminderResponse : BaseElberexBean<ReminderResponse.NotificationConfigs, Any?>() {

    class NotificationConfigs(val config: List<Config>)

    class Config(val type: String, val reminders: List<UserReminder>?)

    class UserReminder(val hours: Int, val message: String?)
}
