/*
 * Keeps the test questions attached to learning materials in the database, using the dao supplied
 * by DaoExtender for the ProgramMaterialTestQuestion table. Writes replace every stored question
 * for each material in the input. Reads filter on the material_id or id column. Each method
 * catches SQLException, so callers never see it.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class ProgramMaterialTestQuestionsProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<Int, ProgramMaterialTestQuestion>(daoProvider, ProgramMaterialTestQuestion::class.java) {

    /**
     * Each material that appears in items has its old questions deleted and the new ones written,
     * all inside one callBatchTasks call.
     */
    fun update(items: List<ProgramMaterialTestQuestion>) = try {
        dao.callBatchTasks {
            // The set removes repeated ids, so questions for materials 3, 3 and 5 delete rows
            // where material_id is in {3, 5}.
            val materialIds = items.map { it.materialId }.toSet()
            val removeBuilder = dao.deleteBuilder().apply {
                where().`in`("material_id", materialIds)
            }
            // The delete runs before the writes, so a material's questions that are missing from
            // the new list are dropped rather than left behind.
            removeBuilder.delete()
            items.forEach { dao.createOrUpdate(it) }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    fun getForMaterialId(materialId: Int): List<ProgramMaterialTestQuestion> {
        var result: List<ProgramMaterialTestQuestion>
        try {
            val builder = dao.queryBuilder()
            builder.where().eq("material_id", materialId)
            result = builder.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            result = listOf()
        }
        return result
    }

    fun getIdsByMaterialsId(ids: List<Int>): List<Int> {
        return try {
            val builder = dao.queryBuilder()
            // Only the id column is selected, so the other fields of the returned objects are not
            // loaded; the method maps them to ids only.
            builder.selectColumns("id")
            builder.where().`in`("material_id", ids)
            val result = builder.query()
            result.map(ProgramMaterialTestQuestion::id)
        } catch (e: SQLException) {
            // This method returns an empty list without printing the error, unlike the other catch
            // blocks.
            listOf()
        }
    }

    fun getByIds(materialId: List<Int>): List<ProgramMaterialTestQuestion> {
        return getListByIds(materialId, "id")
    }
}
