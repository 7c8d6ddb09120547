package com.elberex.events.data.api

/** The event days of a period, for the calendar. */
class CalendarResponse(val days: List<Day>?) {
    class Day(
        val eventId: Int?,
        val name: String?,
        val startDate: Int?,
        val endDate: Int?,
        val color: String?
    )
}
