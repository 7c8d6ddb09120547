package com.elberex.core.new_support_services

import com.elberex.core.module.ReminderHandler
import com.elberex.core.services.reminder.ReminderParams

/**
 * The reminders of a module that has none.
 */
open class EmptyReminderHandlers(val moduleId: Int) : ReminderHandler {
    override fun isTypeForModule(type: String): Boolean = false
    override fun registerPeriodsWithType(type: String, periods: List<*>) {}
    override fun getObjectForType(type: String?, objectId: Int): ReminderParams? = null
}
