package com.elberex.events.deeplinks

/** The list a link opens: the user's events, the ones open for sign-up, or the past ones. */
enum class EventCategory {
    Assigned, Available, Completed
}
