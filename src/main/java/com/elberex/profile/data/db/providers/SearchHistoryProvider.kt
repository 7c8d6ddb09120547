/*
 * Injected singleton that binds the generic DaoExtender to SearchHistoryTable rows keyed by Int,
 * using the DAO from GlobalSearchDaoProvider.
 */
package com.elberex.profile.data.db.providers

import com.elberex.objectstore.DaoExtender
import com.elberex.profile.GlobalSearchDaoProvider
import com.elberex.profile.data.db.tables.SearchHistoryTable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class SearchHistoryProvider @Inject constructor(
    daoProvider: GlobalSearchDaoProvider
) : DaoExtender<Int, SearchHistoryTable>(
    daoProvider, SearchHistoryTable::class.java
)
