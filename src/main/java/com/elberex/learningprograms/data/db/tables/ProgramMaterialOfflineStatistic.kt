package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A material's statistic made on the device (passed offline or not yet sent: its attempt, start
 * time and duration in seconds), kept until it is sent; it has the columns of the statistic it
 * copies.
 */
@DatabaseTable
class ProgramMaterialOfflineStatistic() : LearningProgramMaterialStatistic() {
    @DatabaseField(columnName = "offline_attempts")
    var offlineAttempts: Int = 0

    constructor(statistic: LearningProgramMaterialStatistic) : this() {
        copyFrom(statistic)
        if (statistic is ProgramMaterialOfflineStatistic) offlineAttempts = statistic.offlineAttempts
    }
}
