/*
 * Stores tags in the database per module, through the DAO that DaoExtender supplies.
 */
package com.elberex.categories.data

import com.elberex.categories.data.db.TagTable
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TagsProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
    DaoExtender<String, TagTable>(daoProvider, TagTable::class.java) {

    fun getList(moduleId: Int): List<TagTable> =
        dao.queryBuilder().where().eq(TagTable.COLUMN_MODULE_ID, moduleId).query()

    /**
     * The module's rows are deleted first and the new list is added after, so tags the server
     * dropped do not linger, and other modules' tags are untouched.
     */
    fun replace(moduleId: Int, list: List<TagTable>) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq(TagTable.COLUMN_MODULE_ID, moduleId)
        deleteBuilder.delete()
        addList(list)
    }
}
