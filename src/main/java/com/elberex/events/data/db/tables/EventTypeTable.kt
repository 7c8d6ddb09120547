package com.elberex.events.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A stored event type, for the type filter offline. */
@DatabaseTable
class EventTypeTable {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String = ""
}
