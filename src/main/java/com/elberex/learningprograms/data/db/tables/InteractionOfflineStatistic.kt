package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * An interaction result made offline, kept until it is sent.
 */
@DatabaseTable
class InteractionOfflineStatistic {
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

    /** The answers given: their ids, and for choice questions whether each was right ("1"). */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var answers: ArrayList<Answer> = ArrayList()

    class Answer(val id: Int, val correct: String? = null) : Serializable
}
