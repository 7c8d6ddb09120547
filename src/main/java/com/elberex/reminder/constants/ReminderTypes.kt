package com.elberex.reminder.constants

/**
 * The reminder event types of the reminder manager and the names the server and the modules use
 * for them.
 */
object ReminderTypes {

    const val UPDATE_CONFIGS = 2200
    const val FULL_SYNC = 2201
    const val NOT_USING_APP = 2210

    private val names = mapOf(
        2100 to "new_test",
        2101 to "new_interview",
        2102 to "new_info",
        2103 to "new_info_material",
        2104 to "new_interactive",
        2105 to "program",
        2106 to "new_event",
        2107 to "new_task",
        2108 to "new_message",
        NOT_USING_APP to "not_using_app"
    )

    /** The name of an event type, or null for a type with no name (such as 2200 and 2201). */
    fun getTypeNameFrom(type: Int): String? = names[type]

    /** The event type of a name, or null for an unknown name. */
    fun getTypeFrom(name: String): Int? = names.entries.firstOrNull { it.value == name }?.key
}
