package com.elberex.core.services.reminder

/**
 * What a reminder notification shows and the link a tap on it opens.
 */
class ReminderParams(
    val title: String,
    val url: String
)
