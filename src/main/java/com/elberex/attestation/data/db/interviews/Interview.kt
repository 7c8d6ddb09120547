/*
 * Maps one interview from the server's AttestationItemDTO to a row of the interviews table; the
 * question rows are built separately from the same DTO.
 */
package com.elberex.attestation.data.db.interviews

import com.elberex.attestation.data.beans.downloadable.AttestationDownloadable
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.attestation.InterviewLevel
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored interview (survey); its questions are in InterviewQuestion.
 */
@DatabaseTable(tableName = "interviews")
class Interview() {

    /**
     * The server's id is the primary key; it is not generated here.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var description: String? = null

    @DatabaseField(columnName = "level_id")
    var levelId: Int = 0

    @DatabaseField
    var order: Int = 0

    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long = 0L

    @DatabaseField(columnName = "question_count")
    var questionCount: Int = 0

    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = false

    /** Set by InterviewsDownloadableCalculator when the interview has images to download; not stored. */
    var downloadable: AttestationDownloadable? = null

    constructor(dto: AttestationItemDTO, level: InterviewLevel?) : this() {
        id = dto.id
        name = dto.name.orEmpty()
        description = dto.description
        // The given level's id wins; without one the DTO's own levelId is kept.
        levelId = level?.id ?: dto.levelId
        order = dto.order
        updatedAt = dto.updatedAt
        // Only the count of questions is kept here; none from the server counts as 0.
        questionCount = dto.questions?.size ?: 0
        isNew = dto.isNew
    }
}
