/*
 * Declares the learning-programs module's local database: the entity classes it registers and one
 * lookup of a program's name by id. Queries use the ORMLite query-builder style through DAOs
 * obtained from the BaseDaoProvider base class. Database errors in the lookup become a null result
 * instead of being thrown.
 */
package com.elberex.learningprograms

import android.content.Context
import com.elberex.categories.data.db.CategoryTable
import com.elberex.categories.data.db.TagTable
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.learningprograms.data.db.tables.EventItemTable
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LearningDeadlineTable
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.learningprograms.data.db.tables.LearningNodeTable
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramSection
import com.elberex.learningprograms.data.db.tables.LearningProgramStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTestAttempt
import com.elberex.learningprograms.data.db.tables.LearningProgramsIsNewBean
import com.elberex.learningprograms.data.db.tables.LongreadPageOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LongreadPageStatistic
import com.elberex.learningprograms.data.db.tables.MaterialCheckedBean
import com.elberex.learningprograms.data.db.tables.MaterialScormStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadLastPageWatch
import com.elberex.learningprograms.data.db.tables.ProgramMaterialLongreadPage
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic
import com.elberex.learningprograms.data.db.tables.ProgramMaterialQuestionSection
import com.elberex.learningprograms.data.db.tables.ProgramMaterialTestQuestion
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoSettings
import com.elberex.learningprograms.data.db.tables.ProgramOfflineReview
import com.elberex.learningprograms.data.db.tables.ProgramReview
import com.elberex.screens.android.di.AppContext
import java.sql.SQLException
import javax.inject.Inject

/**
 * Gets the application context by injection and passes it, the fixed name, null and 59 straight to
 * BaseDaoProvider.
 */
class LearnProgramsDaoProvider @Inject constructor(@AppContext context: Context) :
    BaseDaoProvider(context, "learn_programs_module", null, 59) {

    /**
     * Returns a new array of 27 entity classes on each call. Besides this module's own tables, it
     * includes CategoryTable and TagTable imported from the categories package.
     */
    override fun getTables(): Array<Class<*>> {
        return arrayOf<Class<*>>(
            LearningProgram::class.java,
            LearningProgramsIsNewBean::class.java,

            LearningProgramMaterial::class.java,
            ProgramMaterialOfflineStatistic::class.java,
            LearningProgramMaterialStatistic::class.java,
            MaterialScormStatistic::class.java,

            LearningProgramSection::class.java,

            ProgramMaterialTestQuestion::class.java,
            LearningProgramTestAttempt::class.java,
            ProgramMaterialVideoSettings::class.java,
            InteractionOfflineStatistic::class.java,
            MaterialCheckedBean::class.java,

            LearningProgramStatistic::class.java,

            ProgramMaterialQuestionSection::class.java,

            ProgramMaterialLongreadPage::class.java,

            ProgramReview::class.java,
            ProgramOfflineReview::class.java,

            LongreadPageStatistic::class.java,
            LongreadPageOfflineStatistic::class.java,

            CategoryTable::class.java,

            ProgramMaterialLongreadLastPageWatch::class.java,

            LearningItemTable::class.java,
            LearningNodeTable::class.java,
            LearningItemStatisticTable::class.java,
            TagTable::class.java,
            LearningDeadlineTable::class.java,
            EventItemTable::class.java
        )
    }

    /**
     * Finds the first LearningProgram whose id column equals idLearnProgram and returns its name.
     * Null comes back in three cases: no matching row, because queryForFirst yields null; a row
     * whose name is null; or an SQLException, which is printed and swallowed. For example, id 7
     * with no stored program returns null without any error, so callers cannot tell a missing
     * program from a failed query.
     */
    fun getLearningProgramName(idLearnProgram: Int): String? {
        return try {
            val learningProgram =
                getDao(LearningProgram::class.java).queryBuilder().where().eq("id", idLearnProgram)
                    .queryForFirst()

            learningProgram?.name
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }
}
