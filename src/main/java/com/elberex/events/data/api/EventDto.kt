/*
 * Carries one event from events/list, events/{id}, join and leave. Nothing here checks or converts
 * fields, so code that maps it must handle every null and turn the 0/1 ints into booleans.
 */
package com.elberex.events.data.api

import com.elberex.common_api.data.network.FileDto

/**
 * An event as the server sends it; flags come as 0/1 and any field may be missing.
 */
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
    val materials: Materials?,
    val isNew: Int?,
    val customSettings: Map<String, String>?,
    val isFavorite: Int?,
    val dayCount: Int?,
    val nextDate: Int?,
    val nextDayNumber: Int?,
    val hasMultipleSessions: Int?,
    val isLimitReached: Int?
) {
    /**
     * The event's materials; only a PDF file is carried, and it may be absent.
     */
    class Materials(val pdf: FileDto?)
}
