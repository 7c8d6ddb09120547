package com.elberex.events.data.models

/** A tab of the events list. */
sealed class EventTab {
    object Assigned : EventTab()
    object Available : EventTab()
    object Completed : EventTab()
}
