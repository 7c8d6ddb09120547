/*
 * Holds one page of events returned by getEvents, with paging meta. Every property in it and in
 * its nested types is nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.FileDto
import com.elberex.common_api.data.network.MetaDto
import java.io.Serializable

class EventListResponseDto(
    val events: List<EventDto>?,
    val meta: MetaDto?,
) {

    class EventDto(
        val id: Int?,
        val name: String?,
        val type: EventTypeDto?,
        val deeplink: String?,
        val withoutDate: Int?,
        val isRegistrationAvailable: Int?,
        val registerEndDate: Int?,
        val visitType: Int?,
        val confirmVisit: Int?,
        val userStatus: Int?,
        val adminComment: String?,
        val scores: Int?,
        val isRating: Int?,
        val maxPoints: Int?,
        val points: Int?,
        val trainerName: String?,
        val trainerOrganization: String?,
        val description: String?,
        val schedule: String?,
        val materials: EventMaterialsDto?,
        val isNew: Int?,
        val customSettings: Map<String, String>?,
        val isFavorite: Int?,
        val dayCount: Int?,
        val nextDate: Int?,
        val nextDayNumber: Int?,
        val hasMultipleSessions: Int?,
        val isLimitReached: Int?,
    ) {

        /**
         * Seven user status codes, numbered consecutively from 0 to 6. They are compile-time
         * constants, so callers compare them as plain Ints.
         */
        companion object {
            const val StatusAvailable = 0
            const val StatusRequested = 1
            const val StatusConfirmed = 2
            const val StatusWaitConfirm = 3
            const val StatusParticipated = 4
            const val StatusRejected = 5
            const val StatusMissed = 6

            /**
             * This is a key string, not a status code, and it has the same String type as the keys
             * of customSettings.
             */
            const val SettingAllowSharePdf = "allow_pdf_sharing"

        }

        /**
         * This is the only nested type that implements java.io.Serializable. When pdf is set,
         * FileDto must also be serializable, or writing the object throws
         * NotSerializableException.
         */
        class EventMaterialsDto(
            val pdf: FileDto?
        ) : Serializable

        class EventTypeDto(
            val id: Int?,
            val name: String?
        )
    }
}
