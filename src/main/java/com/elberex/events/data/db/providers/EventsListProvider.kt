package com.elberex.events.data.db.providers

import com.elberex.events.data.db.EventsDaoProvider
import com.elberex.events.data.db.tables.EventListTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

/** The cached pages of the events lists, by the hash of their filter. */
class EventsListProvider @Inject @Throws(SQLException::class) constructor(daoProvider: EventsDaoProvider) :
    DaoExtender<Long, EventListTable>(daoProvider, EventListTable::class.java) {

    @Throws(SQLException::class)
    fun clearByFilterHash(filterHash: Int) {
        val builder = dao.deleteBuilder()
        builder.where().eq(EventListTable.COLUMN_FILTER_HASH, filterHash)
        builder.delete()
    }

    /** The cached rows of one filter, in their list order. */
    @Throws(SQLException::class)
    fun getByFilterHash(filterHash: Int): List<EventListTable> =
        dao.queryBuilder()
            .orderBy(EventListTable.COLUMN_ORDER, true)
            .where().eq(EventListTable.COLUMN_FILTER_HASH, filterHash)
            .query()
}
