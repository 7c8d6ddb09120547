/*
 * Reads and edits the stored learning items of modules, keyed by a string id. It builds filtered
 * item queries, lists only ids with update times, deletes items by id, and reads one item's track
 * order and direct availability.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.objectstore.DaoExtender
import com.j256.ormlite.stmt.QueryBuilder
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LearningItemsProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
    DaoExtender<String, LearningItemTable>(daoProvider, LearningItemTable::class.java) {

    /**
     * The items of a module, narrowed by category, by learning item ids and by direct
     * availability where these are given.
     */
    fun getListByQuery(moduleId: Int, categoryId: Int?, ids: List<String>?, isDirect: Boolean?): QueryBuilder<LearningItemTable, String> {
        // The builder is returned without being run, so the caller can extend it or execute it.
        val queryBuilder = dao.queryBuilder()
        val where = queryBuilder.where().eq(LearningItemTable.COLUMN_MODULE_ID, moduleId)
        // Each filter that is given is joined with AND, and a null argument leaves that column
        // unfiltered: moduleId 5, categoryId null, ids ["a", "b"] and isDirect null give module_id
        // = 5 AND id IN ("a", "b").
        categoryId?.let { where.and().eq(LearningItemTable.COLUMN_CATEGORY_ID, it) }
        ids?.let { where.and().`in`(LearningItemTable.COLUMN_ID, it) }
        isDirect?.let { where.and().eq(LearningItemTable.COLUMN_IS_DIRECT, it) }
        return queryBuilder
    }

    /** Only ids and update times of a module's items. */
    fun getUpdates(moduleId: Int): List<LearningItemTable> =
        dao.queryBuilder().selectColumns(LearningItemTable.COLUMN_ID, LearningItemTable.COLUMN_UPDATED_AT)
            .where().eq(LearningItemTable.COLUMN_MODULE_ID, moduleId).query()

    fun deleteByIds(ids: List<String>) = deleteListByIds(ids, LearningItemTable.COLUMN_ID)

    /**
     * Null when the item is not stored.
     */
    fun getTrackOrder(id: String): LearningItemTable.TrackOrder? =
        getObject(id)?.let { LearningItemTable.TrackOrder(it.trackOrder, it.trackOrderVisibility) }

    /**
     * An item that is not stored counts as not directly available.
     */
    fun isDirectAvailable(id: String): Boolean = getObject(id)?.isDirectAvailable ?: false
}
