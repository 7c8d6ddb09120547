package com.elberex.events.data.db.providers

import com.elberex.core.services.MaterialDoesNotExistsException
import com.elberex.events.data.db.EventsDaoProvider
import com.elberex.events.data.db.tables.EventTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

/** The stored events, one row per event id. */
class EventsProvider @Inject @Throws(SQLException::class) constructor(daoProvider: EventsDaoProvider) :
    DaoExtender<Int, EventTable>(daoProvider, EventTable::class.java) {

    /** The stored event; [MaterialDoesNotExistsException] when it was never stored. */
    @Throws(SQLException::class)
    override fun getObject(id: Int): EventTable =
        where().eq(EventTable.COLUMN_ID, id).queryForFirst() ?: throw MaterialDoesNotExistsException(id)

    /** Stores the event in place of the stored one of its id. */
    @Throws(SQLException::class)
    override fun addObject(data: EventTable) {
        dao.callBatchTasks {
            val builder = dao.deleteBuilder()
            builder.where().eq(EventTable.COLUMN_ID, data.id)
            builder.delete()
            dao.create(data)
        }
    }

    @Throws(SQLException::class)
    fun updateEvent(table: EventTable) = addObject(table)
}
