package com.elberex.events.data.api

/** A session of an event and its days. */
class SessionDto(
    val id: Int?,
    val name: String?,
    val registerEndDate: Int?,
    val isLimitReached: Int?,
    val days: List<DayDto>?
)
