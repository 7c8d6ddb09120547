/*
 * Gives database access to event item rows keyed by a String id. It adds a bulk lookup and a bulk
 * removal of the rows whose "id" column matches any value in a given list.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.EventItemTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EventItemsProvider @Inject constructor(daoProvider: LearnProgramsDaoProvider) :
        DaoExtender<String, EventItemTable>(daoProvider, EventItemTable::class.java) {

    fun getListByIds(ids: List<Int>): List<EventItemTable> {
        return dao.queryBuilder().where().`in`("id", ids).query()
    }

    /**
     * Builds a single delete statement that covers every listed id at once.
     */
    fun deleteByIds(ids: List<Int>) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().`in`("id", ids)
        deleteBuilder.delete()
    }
}
