package com.elberex.events.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An event as a row of a cached list page: the list of one filter ([filterHash]) in its
 * [order]. One event may stand in the lists of several filters.
 */
@DatabaseTable
class EventListTable : EventTable() {

    @DatabaseField(generatedId = true)
    var rowId: Long = 0

    @DatabaseField(columnName = COLUMN_FILTER_HASH, index = true)
    var filterHash: Int = 0

    @DatabaseField(columnName = COLUMN_ORDER)
    var order: Int = 0

    companion object {
        const val COLUMN_FILTER_HASH = "filter_hash"
        const val COLUMN_ORDER = "list_order"
    }
}
