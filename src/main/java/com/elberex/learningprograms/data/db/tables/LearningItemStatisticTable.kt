/*
 * Turns one server statistic DTO into a row keyed by the learning item id string. Every missing
 * DTO value becomes 0, an empty string, false or an empty list, so no column is left null. The
 * caller passes the module id; it is not taken from the DTO. The COLUMN_ constants name the id,
 * entity id and module id columns for use outside this class.
 */
package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.toBoolean
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.api.response.LearningItemStatisticDto
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The user's statistic of a learning item; percent from 0 to 100, times in seconds.
 */
@DatabaseTable
class LearningItemStatisticTable() {
    @DatabaseField(id = true, columnName = COLUMN_ID)
    var id: String = ""
    @DatabaseField(columnName = COLUMN_ENTITY_ID)
    var entityId: Int = 0
    @DatabaseField
    var entityType: String = ""
    @DatabaseField
    var updatedAt: Int = 0
    @DatabaseField
    var endTime: Int = 0
    @DatabaseField
    var startTime: Int = 0
    @DatabaseField
    var isNew: Boolean = false
    @DatabaseField
    var isChecked: Boolean = false
    @DatabaseField
    var userHasFeedback: Boolean = false
    @DatabaseField
    var status: StatusMaterial = StatusMaterial.ASSIGNED
    @DatabaseField
    var points: Int = 0
    @DatabaseField
    var percent: Int = 0
    @DatabaseField(columnName = COLUMN_MODULE_ID)
    var moduleId: Int = 0
    /** Ids of the certificates issued for the item. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var certificateList: ArrayList<Int> = ArrayList()

    constructor(moduleId: Int, dto: LearningItemStatisticDto) : this() {
        this.moduleId = moduleId
        // Server entity types are renamed here: "learning_track" becomes "trajectory" and
        // "learning_program" becomes "learning_programs". Any other value passes through
        // unchanged, and null becomes an empty string.
        entityType = when (dto.learningItemEntityType) {
            "learning_track" -> "trajectory"
            "learning_program" -> "learning_programs"
            else -> dto.learningItemEntityType ?: ""
        }
        entityId = dto.learningItemEntityId ?: 0
        // This line needs entityType and entityId to be set first. When the DTO has no learning
        // item id, one is built from the mapped type and the entity id, which is 0 if the DTO has
        // none.
        id = dto.learningItemId ?: LearningItemId.get(entityType, entityId)
        updatedAt = dto.updatedAt ?: 0
        endTime = dto.endTime ?: 0
        startTime = dto.startTime ?: 0
        isNew = dto.isNew.toBoolean()
        isChecked = dto.isChecked.toBoolean()
        userHasFeedback = dto.userHasFeedback.toBoolean()
        // Any unknown or null status falls back to ASSIGNED, the same as "appointed".
        status = when (dto.status) {
            "appointed" -> StatusMaterial.ASSIGNED
            "completed" -> StatusMaterial.SUCCESS
            "in_progress" -> StatusMaterial.IN_PROGRESS
            "fail" -> StatusMaterial.FAILURE
            "checking" -> StatusMaterial.ON_CHECKING
            else -> StatusMaterial.ASSIGNED
        }
        points = dto.points ?: 0
        percent = dto.percent ?: 0
        // Certificates without an id are dropped, and a missing certificate or list gives an empty
        // list. The ids are copied into an ArrayList because the serializable column keeps that
        // type.
        certificateList = ArrayList(dto.certificate?.certificateList.orEmpty().mapNotNull { it.id })
    }

    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_ENTITY_ID = "entity_id"
        const val COLUMN_MODULE_ID = "module_id"
    }
}
