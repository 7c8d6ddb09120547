package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The last raw SCORM attempt data of a material (id = material id); times in seconds.
 */
@DatabaseTable
class MaterialScormStatistic {
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField(width = 100000)
    var data: String = ""
    @DatabaseField
    var endTime: Long = 0
    @DatabaseField
    var updatedAt: Long = 0
}
