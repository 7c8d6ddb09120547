package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The user's result of one interaction (a question inside a video) of a material; duration in
 * seconds.
 */
@DatabaseTable
class InteractionStatistic() {
    @DatabaseField(columnName = "material_id")
    var materialId: Int = 0
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField
    var duration: Long = 0
    @DatabaseField
    var points: Int = 0
    @DatabaseField
    var type: String = ""
    @DatabaseField
    var status: String = ""

    constructor(materialId: Int, id: Int, duration: Long, points: Int, type: String, status: String) : this() {
        this.materialId = materialId
        this.id = id
        this.duration = duration
        this.points = points
        this.type = type
        this.status = status
    }
}
