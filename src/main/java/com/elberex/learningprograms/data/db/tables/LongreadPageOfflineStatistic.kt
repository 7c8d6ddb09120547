package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A long read page read offline, kept until it is sent.
 */
@DatabaseTable
class LongreadPageOfflineStatistic {
    @DatabaseField(columnName = "material_id")
    var materialId: Int = 0
    @DatabaseField(id = true)
    var uuid: String = ""
    @DatabaseField
    var percent: Int = 0
    @DatabaseField
    var updatedAt: Long = 0
}
