package com.elberex.events.data.api

/** A day of a session; type 1 offline (address), 2 online (url), 3 Zoom. */
class DayDto(
    val id: Int?,
    val type: Int?,
    val startDate: Int?,
    val endDate: Int?,
    val address: String?,
    val url: String?,
    val isHost: Int?
)
