package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** The page of long read material [id] the user read last, by its [uuid]. */
@DatabaseTable
class ProgramMaterialLongreadLastPageWatch {
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField
    var uuid: String = ""
}
