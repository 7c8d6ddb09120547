package com.elberex.events.data.repository

import com.elberex.common_api.data.model.FileModel

/**
 * An event as the screens show it: its texts, the user's state in it, its sessions' progress, the
 * next date, rating, speaker and materials.
 */
data class EventModel(
    val id: Int,
    val name: String,
    val description: String?,
    val schedule: String?,
    val isFavorite: Boolean,
    val eventTime: Int,
    val type: EventTypeModel,
    val status: Status,
    val sessionProgress: SessionProgress,
    val date: Date?,
    val rating: Rating?,
    val speaker: Speaker?,
    val file: File?,
    val isRequired: Boolean,
    val adminComment: String,
    val scores: Int,
    val hasOffline: Boolean
) {

    data class Status(
        val userState: State,
        val isNew: Boolean,
        val confirmVisit: Boolean,
        val isLimitReached: Boolean
    ) {
        /** The user's state in the event; states of one kind are equal. */
        sealed class State {
            override fun equals(other: Any?): Boolean = other != null && other.javaClass == javaClass
            override fun hashCode(): Int = javaClass.hashCode()

            /** Open for sign-up; [registration] gives the sign-up deadline when there is one. */
            class Available(val registration: Registration?) : State() {
                class Registration(val endDate: Int)
            }
            class RegistrationOver : State()
            class Requested : State()
            class WaitConfirm : State()
            class Confirmed : State()
            class Participated : State()
            class Rejected : State()
            class Missed : State()
            class Passed : State()
        }
    }

    /** Days passed of all days of the user's session. */
    data class SessionProgress(val hasMultipleSessions: Boolean, val passed: Int, val total: Int)

    /** The next day's start and the sign-up deadline (seconds). */
    data class Date(val nextDate: Int, val registerEndDate: Int, val isRegistrationOver: Boolean)

    data class Rating(val points: Int, val maxPoints: Int)

    data class Speaker(val name: String, val organization: String)

    /** The event's material and whether it may be shared. */
    data class File(val file: FileModel, val share: Boolean)
}
