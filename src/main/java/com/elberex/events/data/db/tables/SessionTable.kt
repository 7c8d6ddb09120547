/*
 * Maps one event session to an ORMLite row and builds it from the server's session data. The row
 * is keyed by session id and indexed by event id. The event id is passed in by the caller.
 */
package com.elberex.events.data.db.tables

import com.elberex.core.toBoolean
import com.elberex.events.data.api.SessionDto
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored session of an event. */
@DatabaseTable
class SessionTable() {

    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id: Int = 0

    @DatabaseField(columnName = COLUMN_EVENT_ID, index = true)
    var eventId: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var registerEndDate: Int = 0

    @DatabaseField
    var isLimitReached: Boolean = false

    /**
     * DTO fields that are missing keep their defaults, 0 or an empty string.
     */
    constructor(dto: SessionDto, eventId: Int) : this() {
        id = dto.id ?: id
        this.eventId = eventId
        name = dto.name ?: name
        registerEndDate = dto.registerEndDate ?: registerEndDate
        isLimitReached = dto.isLimitReached.toBoolean()
    }

    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_EVENT_ID = "event_id"
    }
}
