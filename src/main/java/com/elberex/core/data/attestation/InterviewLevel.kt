/*
 * ORMLite row for one interview level, filled from the server's InterviewLevelDTO.
 */
package com.elberex.core.data.attestation

import com.elberex.core.data.api.InterviewLevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored level of interviews.
 */
@DatabaseTable(tableName = "interview_levels")
class InterviewLevel() {

    /**
     * The primary key is the server's id, not a generated one.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var order: Int = 0

    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long = 0L

    /**
     * Copies the DTO field by field; a null name is stored as empty text.
     */
    constructor(dto: InterviewLevelDTO) : this() {
        id = dto.id
        name = dto.name.orEmpty()
        order = dto.order
        updatedAt = dto.updatedAt
    }
}
