package com.elberex.events.data.models

/** A user status the events list can be filtered by. */
sealed class EventStatus {
    object Available : EventStatus()
    object Requested : EventStatus()
    object Confirmed : EventStatus()
    object WaitConfirm : EventStatus()
    object Participated : EventStatus()
    object Rejected : EventStatus()
    object Missed : EventStatus()
}
