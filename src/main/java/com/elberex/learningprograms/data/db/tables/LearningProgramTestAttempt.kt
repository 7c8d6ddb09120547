package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A finished offline attempt of a material test ([id] is the material's): the user's answers. */
@DatabaseTable
class LearningProgramTestAttempt {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private var storedResults: ArrayList<LearningProgramTestUserResult> = ArrayList()

    var results: List<LearningProgramTestUserResult>
        get() = storedResults
        set(value) {
            storedResults = ArrayList(value)
        }
}
