package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored learning programs one by one (the program rows themselves), and the programs that
 * have files to save for offline use.
 */
@Singleton
class LearningProgramsProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider,
    private val compoundProvider: LearningProgramsCompoundProvider
) : DaoExtender<Int, LearningProgram>(daoProvider, LearningProgram::class.java) {

    /** The stored row of a program (without its joined statistic and sections), or null. */
    @Throws(SQLException::class)
    fun getProgramParams(id: Int): LearningProgram? = getObject(id)

    /** Every stored program, joined, that has files to download. */
    val downloadList: List<LearningProgram>
        @Throws(SQLException::class)
        get() = getList().groupBy { it.moduleId }
            .flatMap { (moduleId, list) ->
                compoundProvider.getLearningProgramsByIds(*list.map { it.id }.toIntArray(), moduleId = moduleId)
            }
            .filter { it.downloadable != null }
}
