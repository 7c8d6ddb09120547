package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A section of a learning program (programId). materialLight lists its materials in order with
 * their "required" mark; the materials themselves are kept in LearningProgramMaterial and joined
 * in by the providers (not a column).
 */
@DatabaseTable
class LearningProgramSection : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "program_id")
    var programId: Int = 0
    @DatabaseField
    var name: String = ""
    @DatabaseField
    var description: String? = null
    @DatabaseField
    var order: Int = 0
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var materialLight: ArrayList<MaterialLight> = ArrayList()

    var materials: List<LearningProgramMaterial>? = null

    class MaterialLight(var id: Int = 0, var order: Int = 0, var isRequired: Boolean = false) : Serializable
}
