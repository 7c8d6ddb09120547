package com.elberex.core.data.message

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A tag of the messages module, in the order the server gives.
 */
@DatabaseTable(tableName = "message_tags")
class MessageTagTable() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField
    var order: Int = 0
}
