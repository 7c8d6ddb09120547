package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * The user's statistic of one material (id = material id); status is the server's word
 * ("appointed", "in_progress", "completed", "fail", "checking"), percent from 0 to 100, times in
 * seconds. results are the test answers, data and lastScormAttempt the SCORM state.
 */
@DatabaseTable
open class LearningProgramMaterialStatistic() : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField
    var type: String = ""
    @DatabaseField
    var updatedAt: Long = 0
    @DatabaseField
    var status: String? = null
    @DatabaseField
    var points: Int? = null
    @DatabaseField
    var percent: Int = 0
    @DatabaseField(columnName = "start_time")
    var startTime: Long = 0
    @DatabaseField
    var endTime: Long = 0
    @DatabaseField(columnName = "duration")
    var duration: Long = 0
    @DatabaseField(columnName = "attempt")
    var attempt: Int = 0
    @DatabaseField
    var isNew: Boolean = false
    @DatabaseField
    var isChecked: Boolean = false
    @DatabaseField
    var isChecking: Boolean = false
    @DatabaseField
    var data: String? = null
    @DatabaseField
    var lastScormAttempt: String? = null
    /** A test's answers, question by question. */
    @DatabaseField(columnName = "results", dataType = DataType.SERIALIZABLE)
    private var storedResults: ArrayList<LearningProgramTestUserResult> = ArrayList()
    var results: List<LearningProgramTestUserResult>
        get() = storedResults
        set(value) {
            storedResults = ArrayList(value)
        }

    /** What the user read of each page of a long read, joined in by the providers. */
    @Transient
    var longreadPages: List<LongreadPageStatistic> = emptyList()

    constructor(other: LearningProgramMaterialStatistic) : this() {
        copyFrom(other)
    }

    protected fun copyFrom(other: LearningProgramMaterialStatistic) {
        id = other.id
        type = other.type
        updatedAt = other.updatedAt
        status = other.status
        points = other.points
        percent = other.percent
        startTime = other.startTime
        endTime = other.endTime
        duration = other.duration
        attempt = other.attempt
        isNew = other.isNew
        isChecked = other.isChecked
        isChecking = other.isChecking
        data = other.data
        lastScormAttempt = other.lastScormAttempt
        results = other.results
    }
}
