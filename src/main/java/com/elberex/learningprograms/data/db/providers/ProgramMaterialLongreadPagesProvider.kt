/*
 * Keeps the stored pages of longread materials, looked up by "longread_id". update replaces the
 * page set of every longread present in its input, and the two getters read pages back for one or
 * several longreads. Each of the three methods prints SQL errors and swallows them.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramMaterialLongreadPagesProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
        DaoExtender<String, ProgramMaterialLongreadPage>(daoProvider, ProgramMaterialLongreadPage::class.java) {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun update(items: List<ProgramMaterialLongreadPage>) {
        try {
            dao.callBatchTasks {
                // Replace all stored pages of the affected longreads
                val longreadIds = items.map { it.longreadId }.toSet()
                // Deleting first removes pages that no longer appear in items; longreads absent
                // from items keep their pages.
                dao.deleteBuilder().apply { where().`in`("longread_id", longreadIds) }.delete()
                for (item in items) {
                    // createOrUpdate inserts each page, or overwrites it when a row with its id
                    // already exists.
                    dao.createOrUpdate(item)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    fun getPagesByLongreadIds(ids: List<Int>): List<ProgramMaterialLongreadPage> {
        try {
            return dao.queryBuilder().apply { where().`in`("longread_id", ids) }.query()
        } catch (e: SQLException) {
            // A failed query returns an empty list, which callers cannot tell apart from having no
            // pages.
            e.printStackTrace()
            return emptyList()
        }
    }

    fun getPagesByLongreadId(articleId: Int): List<ProgramMaterialLongreadPage> {
        try {
            return dao.queryBuilder()
                    .apply { where().eq("longread_id", articleId) }
                    .query()
        } catch (e: SQLException) {
            e.printStackTrace()
            return emptyList()
        }
    }
}
