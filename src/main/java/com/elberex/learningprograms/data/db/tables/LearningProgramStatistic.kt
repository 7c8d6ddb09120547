/*
 * Builds a program statistic row from the same DTO type that LearningItemStatisticTable uses, but
 * keys it by the program's entity id. Unlike that table, status, points and percent keep the DTO's
 * raw nullable values, and the three times are widened to Long. Certificates are resolved through
 * LearningItemsRepository.certificate under the "learning_programs" type.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.core.data.CertificateItem
import com.elberex.core.toBoolean
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import com.elberex.learningprograms.data.repository.LearningItemsRepository
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * The user's statistic of a learning program (id = program id); status is the server's word
 * ("appointed", "in_progress", "completed", "fail", "checking"), percent from 0 to 100.
 */
@DatabaseTable
class LearningProgramStatistic() : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "module_id")
    var moduleId: Int? = null
    @DatabaseField
    var updatedAt: Long = 0
    @DatabaseField
    var startTime: Long = 0
    @DatabaseField
    var endTime: Long = 0
    @DatabaseField
    var status: String? = null
    @DatabaseField
    var points: Int? = null
    @DatabaseField
    var percent: Int? = null
    @DatabaseField
    var isNew: Boolean = false
    @DatabaseField
    var isChecked: Boolean = false
    @DatabaseField
    var hasUserFeedback: Boolean = false
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var certificateList: ArrayList<CertificateItem> = ArrayList()

    constructor(dto: LearningItemStatisticDto, moduleId: Int) : this() {
        // The row id is the entity id, not the learning item string. A DTO with no entity id gives
        // 0.
        id = dto.learningItemEntityId ?: 0
        this.moduleId = moduleId
        updatedAt = (dto.updatedAt ?: 0).toLong()
        startTime = (dto.startTime ?: 0).toLong()
        endTime = (dto.endTime ?: 0).toLong()
        // The status is not mapped to an enum: the server's string, or null, is stored as is.
        status = dto.status
        points = dto.points
        percent = dto.percent
        isNew = dto.isNew.toBoolean()
        isChecked = dto.isChecked.toBoolean()
        hasUserFeedback = dto.userHasFeedback.toBoolean()
        setCertificate(dto.certificate)
    }

    /** The files of the program's [certificate] as the certificate store keeps them. */
    fun setCertificate(certificate: LearningItemStatisticDto.CertificateDto?) {
        // moduleId must be set before this call, as the constructor does; a null moduleId is
        // passed as 0. A null certificate gives an empty list, and the result replaces any earlier
        // list.
        certificateList = ArrayList(certificate?.let { LearningItemsRepository.certificate(it, "learning_programs", moduleId ?: 0).certificateList }.orEmpty())
    }
}
