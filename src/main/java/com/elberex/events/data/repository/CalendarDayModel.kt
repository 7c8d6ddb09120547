/*
 * Immutable value holding an event id, title, Int start and end times, and a color string.
 */
package com.elberex.events.data.repository

data class CalendarDayModel(val eventId: Int, val title: String, val startDate: Int, val endDate: Int, val color: String)
