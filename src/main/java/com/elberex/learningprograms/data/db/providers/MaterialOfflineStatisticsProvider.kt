/*
 * Stores offline statistics for program materials, keyed by material id, and reads or updates
 * single columns of one material's row. Read and update failures are printed and swallowed, so
 * callers get 0 or no change instead of an exception.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MaterialOfflineStatisticsProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider)
    : DaoExtender<Int, ProgramMaterialOfflineStatistic>(daoProvider, ProgramMaterialOfflineStatistic::class.java) {

    init {
        // Object caching is turned off, so every query builds fresh objects from the database
        // rather than reusing cached instances.
        dao.setObjectCache(false)
    }

    fun deleteByIds(sendedIds: Set<Int>) {
        // Runs the deletion as one batch task.
        dao.callBatchTasks {
            deleteListByIds(sendedIds, "id")
        }
    }

    fun getAttempt(materialId: Int): Int {
        return try {
            dao.queryBuilder().selectColumns("offline_attempts")
                    .selectColumns("attempt")
                    .apply { where().idEq(materialId) }
                    .queryForFirst()?.attempt ?: 0
        } catch (e: SQLException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Returns 0 both when no row exists for the id and when the query fails.
     */
    fun getStartTime(materialId: Int): Long {
        try {
            return dao.queryBuilder().selectColumns("start_time")
                    .apply { where().idEq(materialId) }
                    .queryForFirst()?.startTime ?: 0
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return 0L
    }

    fun updateDuration(materialId: Int, duration: Long) {
        try {
            dao.updateBuilder()
                    .updateColumnValue("duration", duration)
                    .apply { where().idEq(materialId) }
                    .update()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
