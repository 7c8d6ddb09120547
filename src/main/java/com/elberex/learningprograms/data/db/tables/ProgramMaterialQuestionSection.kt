package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
class ProgramMaterialQuestionSection {
    @DatabaseField(id = true)
    var id: Int = 0
}
