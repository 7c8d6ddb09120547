package com.elberex.core.data.message

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A message read while offline, whose read state still has to be sent to the server.
 */
@DatabaseTable(tableName = "messages_is_new")
class MessagesIsNewBean() {

    @DatabaseField(id = true)
    var id: Int = 0

    constructor(id: Int) : this() {
        this.id = id
    }
}
