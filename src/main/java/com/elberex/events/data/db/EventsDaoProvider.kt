package com.elberex.events.data.db

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.events.data.db.tables.DayTable
import com.elberex.events.data.db.tables.EventListTable
import com.elberex.events.data.db.tables.EventTable
import com.elberex.events.data.db.tables.EventTypeTable
import com.elberex.events.data.db.tables.SessionTable
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The database of the events module: events and cached list pages, sessions, days and event
 * types, kept for offline use.
 */
@Singleton
class EventsDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "events", null, DATABASE_VERSION) {

    override fun getTables(): Array<Class<*>> = arrayOf(
        EventTable::class.java,
        EventListTable::class.java,
        SessionTable::class.java,
        DayTable::class.java,
        EventTypeTable::class.java
    )

    companion object {
        const val DATABASE_VERSION = 1
    }
}
