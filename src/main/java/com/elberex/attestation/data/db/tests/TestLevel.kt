/*
 * Maps a server LevelDTO to a test_levels row; TestLevelProvider sorts levels by the ORDER column
 * and Test looks its level up by id.
 */
package com.elberex.attestation.data.db.tests

import com.elberex.core.data.attestation.LevelDTO
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored level (group) of tests; the tests of an unavailable level are locked.
 */
@DatabaseTable(tableName = "test_levels")
class TestLevel() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField(columnName = ORDER)
    var order: Int = 0

    @DatabaseField
    var available: Boolean = true

    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long = 0L

    val isAvailable: Boolean
        get() = available

    constructor(dto: LevelDTO) : this() {
        id = dto.id
        name = dto.name.orEmpty()
        order = dto.order
        // Only 1 counts as available; 0 or any other value locks the level, though new rows
        // default to available.
        available = dto.isAvailable == 1
        updatedAt = dto.updatedAt
    }

    companion object {
        const val ORDER = "order"
    }
}
