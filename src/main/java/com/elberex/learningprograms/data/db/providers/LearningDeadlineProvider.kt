/*
 * Reads and deletes learning deadline rows stored under a parent item by filtering on the
 * "parent_id" column, and also on "entity_id" when a single deadline is wanted.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningDeadlineTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LearningDeadlineProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider)
    : DaoExtender<Int, LearningDeadlineTable>(daoProvider, LearningDeadlineTable::class.java) {

    fun deleteByParentId(itemId: Int) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("parent_id", itemId)
        deleteBuilder.delete()
    }

    fun getByParentId(parentId: Int): List<LearningDeadlineTable> {
        return dao.queryBuilder().where().eq("parent_id", parentId).query()
    }

    /**
     * Returns the first row that matches both the parent and the entity, or null when none exists;
     * any further matching rows are ignored.
     */
    fun get(parentId: Int, entityId: Int): LearningDeadlineTable? {
        return dao.queryBuilder().where().eq("parent_id", parentId).and().eq("entity_id", entityId).queryForFirst()
    }
}
