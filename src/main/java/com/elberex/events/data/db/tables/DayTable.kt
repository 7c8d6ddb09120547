/*
 * Maps one session day to an ORMLite row and builds it from the server's day data. The row is
 * keyed by the day id. It is indexed by session id so the providers can fetch and delete days per
 * session.
 */
package com.elberex.events.data.db.tables

import com.elberex.core.toBoolean
import com.elberex.events.data.api.DayDto
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored day of a session; [type] 1 offline, 2 online, 3 Zoom. */
@DatabaseTable
class DayTable() {

    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id: Int = 0

    @DatabaseField(columnName = COLUMN_SESSION_ID, index = true)
    var sessionId: Int = 0

    @DatabaseField
    var type: Int = 0

    @DatabaseField
    var startDate: Int = 0

    @DatabaseField
    var endDate: Int = 0

    @DatabaseField
    var address: String = ""

    @DatabaseField
    var url: String = ""

    @DatabaseField
    var isHost: Boolean = false

    /**
     * Each field missing from the DTO keeps its default, 0 or an empty string. The session id
     * comes from the caller, not from the DTO.
     */
    constructor(dto: DayDto, sessionId: Int) : this() {
        id = dto.id ?: id
        this.sessionId = sessionId
        type = dto.type ?: type
        startDate = dto.startDate ?: startDate
        endDate = dto.endDate ?: endDate
        address = dto.address ?: address
        url = dto.url ?: url
        isHost = dto.isHost.toBoolean()
    }

    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_SESSION_ID = "session_id"
    }
}
