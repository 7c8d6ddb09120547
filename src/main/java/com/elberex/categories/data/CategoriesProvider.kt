/*
 * Stores categories in the database, scoped by module id and content type, through the DAO that
 * DaoExtender supplies.
 */
package com.elberex.categories.data

import com.elberex.categories.data.db.CategoryTable
import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CategoriesProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
    DaoExtender<String, CategoryTable>(daoProvider, CategoryTable::class.java) {

    /**
     * Both conditions must match, so categories of another type in the same module are not
     * returned.
     */
    fun getList(moduleId: Int, type: String): List<CategoryTable> =
        dao.queryBuilder().where().eq(CategoryTable.COLUMN_MODULE_ID, moduleId)
            .and().eq(CategoryTable.COLUMN_TYPE, type).query()

    /**
     * Every stored row of this module and type is deleted before the new list is added, so
     * categories the server no longer returns disappear. Rows of other types or modules stay.
     */
    fun replace(moduleId: Int, type: String, list: List<CategoryTable>) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq(CategoryTable.COLUMN_MODULE_ID, moduleId)
            .and().eq(CategoryTable.COLUMN_TYPE, type)
        deleteBuilder.delete()
        addList(list)
    }
}
