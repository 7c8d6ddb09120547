package com.elberex.attestation.data.db.competencies

import com.elberex.core.data.attestation.AttestationItemDTO
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored competency (professional) test; its questions are loaded when it is taken.
 */
@DatabaseTable(tableName = "competencies_tests")
class CompetenciesTest() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var description: String? = null

    @DatabaseField(columnName = "turns_count")
    var turnsCount: Int = 0

    /** Seconds; 0 means no limit. */
    @DatabaseField(columnName = "time_limit")
    var timeLimit: Int = 0

    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long = 0L

    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = false

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var testSettings: CompetenciesTestSettings? = null

    /** How many questions the test has, as listed (their content is loaded when it is taken). */
    @DatabaseField(columnName = "question_count")
    var questionCount: Int = 0

    constructor(dto: AttestationItemDTO) : this() {
        id = dto.id
        name = dto.name.orEmpty()
        description = dto.description
        turnsCount = dto.turnsCount
        timeLimit = dto.timeLimit
        updatedAt = dto.updatedAt
        isNew = dto.isNew
        testSettings = dto.settings
        questionCount = dto.questions?.size ?: 0
    }
}
