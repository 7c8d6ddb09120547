/*
 * Holds one event list item as an ORMLite row, built from an EventListResponseDto.EventDto. The
 * secondary constructor copies a nullable DTO field only when it is non-null, so a missing value
 * keeps the default declared on the property. Flag fields are always overwritten through
 * toBoolean. The numeric user status is turned into the nested Status enum. The materials file is
 * stored through FileModelPersister.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.common_api.data.model.FileModel
import com.elberex.core.data.FileModelPersister
import com.elberex.core.toBoolean
import com.elberex.learningprograms.data.api.response.EventListResponseDto
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable()
class EventItemTable() {
    /**
     * Порядок следования
     */
    @DatabaseField
    var order = 0
    @DatabaseField
    var entityType = ""
    @DatabaseField
    var name = ""
    @DatabaseField
    var deeplink = ""
    @DatabaseField
    var withoutDate = true
    @DatabaseField
    var isRegistrationAvailable = true
    /**
     * ORMLite stores an enum by its name by default, so renaming a Status constant changes how
     * rows that are already stored are read.
     */
    @DatabaseField
    var userStatus = Status.Available
    @DatabaseField
    var adminComment: String = ""
    @DatabaseField
    var trainerName: String = ""
    @DatabaseField
    var trainerOrganization: String = ""
    @DatabaseField
    var description: String = ""
    @DatabaseField
    var schedule: String = ""
    /**
     * This is the primary key, stored under COLUMN_ID. If the DTO has no id, it stays 0.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id = 0
    @DatabaseField
    var registerEndDate = 0
    @DatabaseField
    var visitType = 0
    @DatabaseField
    var confirmVisit = false
    @DatabaseField
    var scores = 0
    @DatabaseField
    var isRating = false
    @DatabaseField
    var maxPoints = 0
    @DatabaseField
    var points = 0
    /**
     * The property is nullable, but the DTO constructor always assigns a FileModel, even when
     * dto.materials is null.
     */
    @DatabaseField(persisterClass = FileModelPersister::class)
    var materials: FileModel? = null
    @DatabaseField
    var isNew = false
    @DatabaseField
    var isFavorite = false
    @DatabaseField
    var dayCount = 0
    @DatabaseField
    var nextDate = 0
    @DatabaseField
    var nextDayNumber = 0
    @DatabaseField
    var hasMultipleSessions = false
    @DatabaseField
    var isLimitReached = false

    constructor(dto: EventListResponseDto.EventDto) : this() {
        dto.id?.let { id = it }
        dto.name?.let { name = it }
        // Unlike the ?.let assignments, this field and the other toBoolean fields are set on every
        // call, whatever the DTO holds.
        withoutDate = toBoolean(dto.withoutDate)
        isRegistrationAvailable = toBoolean(dto.isRegistrationAvailable)
        dto.registerEndDate?.let { registerEndDate = it }
        dto.visitType?.let { visitType = it }
        confirmVisit = toBoolean(dto.confirmVisit)
        dto.userStatus?.let {
            // Codes 0 to 6 map to Status in declaration order, for example 3 gives WaitConfirm.
            // Any other code leaves userStatus unchanged, which is the default Available.
            userStatus = when (it) {
                0 -> Status.Available
                1 -> Status.Requested
                2 -> Status.Confirmed
                3 -> Status.WaitConfirm
                4 -> Status.Participated
                5 -> Status.Rejected
                6 -> Status.Missed
                else -> userStatus
            }
        }
        dto.adminComment?.let { adminComment = it }
        dto.scores?.let { scores = it }
        isRating = toBoolean(dto.isRating)
        dto.maxPoints?.let { maxPoints = it }
        dto.points?.let { points = it }
        dto.trainerName?.let { trainerName = it }
        dto.trainerOrganization?.let { trainerOrganization = it }
        dto.description?.let { description = it }
        dto.schedule?.let { schedule = it }
        materials = FileModel(dto.materials?.pdf)
        isNew = toBoolean(dto.isNew)
        isFavorite = toBoolean(dto.isFavorite)
        dto.dayCount?.let { dayCount = it }
        dto.nextDate?.let { nextDate = it }
        dto.nextDayNumber?.let { nextDayNumber = it }
        hasMultipleSessions = toBoolean(dto.hasMultipleSessions)
        isLimitReached = toBoolean(dto.isLimitReached)
    }

    enum class Status {
        Available, Requested, Confirmed, WaitConfirm, Participated, Rejected, Missed
    }
    companion object {
        const val COLUMN_ID = "id"
    }
}
