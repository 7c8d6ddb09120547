package com.elberex.core.data.message

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A message of the admin channel, stored so it can be read offline.
 */
@DatabaseTable(tableName = "messages")
class MessageBean() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var text: String? = null

    /** Send time, seconds. */
    @DatabaseField(columnName = "send_date")
    var createdAt: Long = 0L

    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = true

    @DatabaseField(columnName = "is_blocked")
    var isBlocked: Boolean = false

    /** Set when the message was read offline and the server has not been told yet. */
    @DatabaseField(columnName = "is_new_offline", foreign = true)
    var isNewOffline: MessagesIsNewBean? = null

    constructor(id: Int, text: String?, createdAt: Long) : this() {
        this.id = id
        this.text = text
        this.createdAt = createdAt
    }
}
