package com.elberex.events.data.db.providers

import com.elberex.events.data.db.EventsDaoProvider
import com.elberex.events.data.db.tables.EventTypeTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject

/** The stored event types. */
class EventTypesProvider @Inject @Throws(SQLException::class) constructor(daoProvider: EventsDaoProvider) :
    DaoExtender<Int, EventTypeTable>(daoProvider, EventTypeTable::class.java)
