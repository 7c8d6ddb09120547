/*
 * Reads and deletes the stored days of sessions. Rows are picked by their session id through an IN
 * clause on the session_id column. getObject throws NoSuchElementException instead of giving null.
 */
package com.elberex.events.data.db.providers

import com.elberex.events.data.db.EventsDaoProvider
import com.elberex.events.data.db.tables.DayTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

/** The stored days of the sessions. */
class DaysProvider @Inject @Throws(SQLException::class) constructor(daoProvider: EventsDaoProvider) :
    DaoExtender<Int, DayTable>(daoProvider, DayTable::class.java) {

    /** The stored day; NoSuchElementException when it was never stored. */
    @Throws(SQLException::class)
    override fun getObject(id: Int): DayTable =
        super.getObject(id) ?: throw NoSuchElementException("No stored event day $id")

    /**
     * An empty list gives an empty result without running a query. Otherwise it gives every day
     * whose session id is in the list.
     */
    @Throws(SQLException::class)
    fun getDaysBySessionIds(sessionIds: List<Int>): List<DayTable> =
        if (sessionIds.isEmpty()) emptyList()
        else where().`in`(DayTable.COLUMN_SESSION_ID, sessionIds).query()

    @Throws(SQLException::class)
    fun deleteBySessionIds(sessionIds: List<Int>) {
        // An empty list returns before an IN clause with no values is built.
        if (sessionIds.isEmpty()) return
        val builder = dao.deleteBuilder()
        // where() fills in this builder's condition, so delete() below removes only the days of
        // the given sessions.
        builder.where().`in`(DayTable.COLUMN_SESSION_ID, sessionIds)
        builder.delete()
    }
}
