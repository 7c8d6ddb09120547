package com.elberex.data

/**
 * An event the reminder manager reports to its listener; the type tells which reminder fired.
 */
class Event(val type: Int)
