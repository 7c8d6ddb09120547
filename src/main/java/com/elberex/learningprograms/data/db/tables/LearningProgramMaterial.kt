package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A material of the learning programs (legacy programs storage): its kind ("test", "video",
 * "pdf", "longread", "scorm", ...), points and test settings; times in seconds. The user's
 * statistic is kept in LearningProgramMaterialStatistic and joined in by the providers.
 */
@DatabaseTable
class LearningProgramMaterial : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField
    var name: String = ""
    @DatabaseField(columnName = "type")
    var materialType: String = ""
    @DatabaseField
    var updatedAt: Long = 0
    @DatabaseField
    var maxPoints: Int = 0
    @DatabaseField
    var attemptsCount: Int = 0
    @DatabaseField
    var isRating: Boolean = false
    @DatabaseField
    var duration: Long = 0

    var statistic: LearningProgramMaterialStatistic? = null

    fun getType(): String = materialType

    val type: String
        @JvmName("type") get() = materialType
}
