/*
 * Maps one row of competencies_statistic per competency test id, holding attempt counters,
 * completion state, times and the answered results. The results are stored serialized in a single
 * column and exposed through userResults, whose setter copies the given list.
 */
package com.elberex.attestation.data.db.competencies

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The user's attempts at one competency test. [changed] marks an attempt not yet sent.
 */
@DatabaseTable(tableName = "competencies_statistic")
class CompetenciesTestStatistic() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = "current_turn")
    var currentTurn: Int = 0

    /** Turns the server counted as finished. */
    @DatabaseField(columnName = "completed_current_turns")
    var completedCurrentTurns: Int = 0

    @DatabaseField
    var percent: Int = 0

    @DatabaseField
    var completed: Boolean = false

    /**
     * The column name comes from the CHANGED constant so that queries can refer to the same name.
     */
    @DatabaseField(columnName = CHANGED)
    var changed: Boolean = false

    @DatabaseField
    var timestamp: Long = 0L

    @DatabaseField(columnName = "start_time")
    var startTime: Long = 0L

    @DatabaseField(columnName = "complited_date")
    var complitedDate: Long = 0L

    /**
     * The whole list is serialized into one column, so it has to stay an ArrayList of serializable
     * results.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private var results: ArrayList<CompetenciesUserResults> = ArrayList()

    var userResults: List<CompetenciesUserResults>
        get() = results
        set(value) {
            // The setter copies the list into a new ArrayList, so the stored field never shares
            // the caller's list. The getter returns the stored list itself.
            results = ArrayList(value)
        }

    /**
     * Creates a row keyed by the test id; every other field keeps its default.
     */
    constructor(id: Int) : this() {
        this.id = id
    }

    companion object {
        const val CHANGED = "changed"
    }
}
