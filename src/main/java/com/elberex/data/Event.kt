package com.elberex.data

/**
 * An event the reminder manager reports to its listener; the type tells which reminder fired, the
 * object id which item it is about (0 for reminders about no item).
 */
class Event(val type: Int, val objectId: Int = 0)
