package com.elberex.events.data.db.providers

import com.elberex.events.data.db.EventsDaoProvider
import com.elberex.events.data.db.tables.SessionTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

/** The stored sessions of the events. */
class SessionsProvider @Inject @Throws(SQLException::class) constructor(daoProvider: EventsDaoProvider) :
    DaoExtender<Int, SessionTable>(daoProvider, SessionTable::class.java) {

    /** Those of [eventIds] whose sessions are stored (so the event can be opened offline). */
    @Throws(SQLException::class)
    fun getKnownEventIds(eventIds: List<Int>): List<Int> {
        if (eventIds.isEmpty()) return emptyList()
        return dao.queryBuilder()
            .distinct()
            .selectColumns(SessionTable.COLUMN_EVENT_ID)
            .where().`in`(SessionTable.COLUMN_EVENT_ID, eventIds)
            .query()
            .map { it.eventId }
    }

    @Throws(SQLException::class)
    fun getByEventId(eventId: Int): List<SessionTable> =
        where().eq(SessionTable.COLUMN_EVENT_ID, eventId).query()

    /** Deletes the event's sessions and gives their ids. */
    @Throws(SQLException::class)
    fun deleteByEventId(eventId: Int): List<Int> {
        val ids = getByEventId(eventId).map { it.id }
        val builder = dao.deleteBuilder()
        builder.where().eq(SessionTable.COLUMN_EVENT_ID, eventId)
        builder.delete()
        return ids
    }
}
