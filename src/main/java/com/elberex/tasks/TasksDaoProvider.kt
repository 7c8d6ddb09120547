/*
 * Declares the tasks module's database, named tasks, to the base DAO provider: the two draft
 * tables it holds and its schema version.
 */
package com.elberex.tasks

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.screens.android.di.AppContext
import com.elberex.tasks.data.db.tables.TaskAnswerDraftTable
import com.elberex.tasks.data.db.tables.TaskDraftTable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The database of the tasks module: draft answers and their field answers.
 */
@Singleton
class TasksDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "tasks", null, DATABASE_VERSION) {

    override fun getTables(): Array<Class<*>> = arrayOf(
        TaskDraftTable::class.java,
        TaskAnswerDraftTable::class.java
    )

    companion object {
        // The schema version handed to the base provider together with the tables from getTables.
        const val DATABASE_VERSION = 1
    }
}
