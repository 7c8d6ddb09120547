package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * How far (percent) the user read one page (uuid) of a long read material.
 */
@DatabaseTable
class LongreadPageStatistic() {
    @DatabaseField(columnName = "material_id")
    var materialId: Int = 0
    @DatabaseField(id = true)
    var uuid: String = ""
    @DatabaseField
    var percent: Int = 0
    @DatabaseField
    var updatedAt: Long = 0

    constructor(materialId: Int, uuid: String, percent: Int, updatedAt: Long) : this() {
        this.materialId = materialId
        this.uuid = uuid
        this.percent = percent
        this.updatedAt = updatedAt
    }
}
