package com.elberex.events.data.repository

/**
 * One day of a session: when and where (an address, a link, or a Zoom meeting the user may host).
 */
data class DayModel(
    val id: Int,
    val sessionId: Int,
    val type: Type,
    val startDate: Int,
    val endDate: Int,
    val address: String,
    val url: String,
    val isHost: Boolean
) {
    /** The day's online link. */
    val link: String get() = url

    enum class Type { NONE, OFFLINE, ONLINE, ZOOM }

    /** Whether the day has not begun, runs now or is over. */
    enum class Status { NOT_STARTED, IN_PROGRESS, COMPLETED }
}
