/*
 * Stores the statistics of learning items, keyed by a string id. It lists a module's statistic ids
 * with their update times and deletes statistics by id.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LearningItemsStatisticProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
    DaoExtender<String, LearningItemStatisticTable>(daoProvider, LearningItemStatisticTable::class.java) {

    /** Only ids and update times of a module's statistics. */
    fun getUpdates(moduleId: Int): List<LearningItemStatisticTable> =
        dao.queryBuilder().selectColumns(LearningItemStatisticTable.COLUMN_ID, "updatedAt")
            .where().eq(LearningItemStatisticTable.COLUMN_MODULE_ID, moduleId).query()

    /**
     * The id column is named explicitly, and it is the same column that getUpdates selects.
     */
    fun deleteByIds(ids: List<String>) = deleteListByIds(ids, LearningItemStatisticTable.COLUMN_ID)
}
