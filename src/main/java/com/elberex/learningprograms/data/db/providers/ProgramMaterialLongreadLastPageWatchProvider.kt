/*
 * Records which page of each long read material the user read last. The page is stored as a uuid
 * in one row, and the row is keyed by the material id.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadLastPageWatch
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

/** The page of each long read material the user read last. */
class ProgramMaterialLongreadLastPageWatchProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<Int, ProgramMaterialLongreadLastPageWatch>(daoProvider, ProgramMaterialLongreadLastPageWatch::class.java) {

    /**
     * Null when no page of this material has been recorded.
     */
    @Throws(SQLException::class)
    fun getLastWatchedPage(materialId: Int): ProgramMaterialLongreadLastPageWatch? = getObject(materialId)

    @Throws(SQLException::class)
    fun setLastWatchedPage(materialId: Int, uuid: String) {
        // The material id is the row key, so each material holds at most one recorded page.
        addObject(ProgramMaterialLongreadLastPageWatch().also {
            it.id = materialId
            it.uuid = uuid
        })
    }
}
