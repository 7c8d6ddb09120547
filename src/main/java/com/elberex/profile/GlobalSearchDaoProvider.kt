/*
 * Declares the "global_search" database at schema version 1 as an injected singleton that holds
 * only the search history table.
 */
package com.elberex.profile

import android.content.Context

import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.profile.data.db.tables.SearchHistoryTable
import com.elberex.screens.android.di.AppContext

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
public class GlobalSearchDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(
    context,
    "global_search",
    null,
    1
) {
    /**
     * Lists every table class this database creates.
     */
    override fun getTables(): Array<Class<*>> {
        return arrayOf(SearchHistoryTable::class.java)
    }
}
