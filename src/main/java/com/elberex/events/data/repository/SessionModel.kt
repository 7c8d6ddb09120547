package com.elberex.events.data.repository

/**
 * A session of an event: its days and its sign-up deadline (seconds, 0 for none).
 */
data class SessionModel(
    val id: Int,
    val title: String,
    val registerEnd: Int,
    val isRegistrationClosed: Boolean,
    val days: List<DayModel>
) {
    val registrationEndDate: Int get() = registerEnd

    /** No places left in the session. */
    val isLimitReached: Boolean get() = isRegistrationClosed
}
