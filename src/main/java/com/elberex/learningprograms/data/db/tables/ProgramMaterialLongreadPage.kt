package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One page (uuid) of a long read material (longreadId).
 */
@DatabaseTable
class ProgramMaterialLongreadPage {
    @DatabaseField(id = true)
    var uuid: String = ""
    @DatabaseField(columnName = "longread_id")
    var longreadId: Int = 0
}
