package com.elberex.events.data.models

/** Таб календаря. */
sealed class CalendarTab(date: Int) {
    /** Таб с днями. */
    class Day(date: Int) : CalendarTab(date)

    /** Таб с месяцами. */
    class Month(date: Int) : CalendarTab(date)
}
