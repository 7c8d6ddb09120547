/*
 * Reads and inserts message tag rows through the inherited dao, with its object cache switched off
 * at construction. Reads can be narrowed to a set of ids and are always sorted by the order
 * column, and inserts run as one batch.
 */
package com.elberex.message_chat.data.db

import com.elberex.core.data.message.MessageTagTable
import com.elberex.core.providers.admin_channel.MessagesDao
import com.elberex.objectstore.DaoExtender
import com.elberex.objectstore.DaoProvider
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessageTagProvider @Inject constructor(
    @MessagesDao
    daoProvider: DaoProvider
) :
    DaoExtender<Int, MessageTagTable>(daoProvider, MessageTagTable::class.java) {

    init {
        // Runs once per instance, after the superclass constructor has supplied dao, so every
        // later query from this singleton goes through the uncached dao.
        dao.setObjectCache(false)
    }

    /**
     * A null ids skips the where clause entirely, so the query returns every tag row sorted
     * ascending by order; a non-null list filters with an IN on the id column.
     */
    fun getByIds(ids: List<Int>?): List<MessageTagTable> {
        val queryBuilder = dao.queryBuilder()
        ids?.let {
            queryBuilder.where().`in`("id", ids)
        }

        return queryBuilder.orderBy("order", true)
            .query()
    }

    fun insertNotExists(items: List<MessageTagTable>): List<MessageTagTable> {
        // Wraps all inserts in one batch call; each input item maps to what createIfNotExists
        // returns, so the result has the same size and order as items.
        return dao.callBatchTasks<List<MessageTagTable>> {
            items.map {
                dao.createIfNotExists(it)
            }
        }
    }
}
