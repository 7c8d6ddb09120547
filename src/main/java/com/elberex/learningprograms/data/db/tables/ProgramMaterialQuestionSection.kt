package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A question section of a material test: its position among the test's sections; a pool section
 * gives [questionCount] of its questions, drawn at random, to each attempt.
 */
@DatabaseTable
class ProgramMaterialQuestionSection {
    @DatabaseField(id = true)
    var id: Int = 0
    @DatabaseField(columnName = "material_id")
    var materialId: Int = 0
    @DatabaseField
    var name: String = ""
    @DatabaseField
    var position: Int = 0
    @DatabaseField
    var isPool: Boolean = false
    @DatabaseField
    var questionCount: Int = 0
}
