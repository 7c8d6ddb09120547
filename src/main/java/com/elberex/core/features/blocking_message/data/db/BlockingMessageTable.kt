/*
 * Maps one blocking message to an ORMLite row, built either from a network DTO or from a locally
 * known id, text and send time. Timestamps arrive in seconds and are stored as milliseconds, and
 * rows sort by their order column.
 */
package com.elberex.core.features.blocking_message.data.db

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.toBoolean
import com.elberex.core.data.ImageModelPersister
import com.elberex.core.features.blocking_message.data.network.BlockingMessageDto
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable
class BlockingMessageTable : Comparable<BlockingMessageTable> {
    @DatabaseField(columnName = TEXT)
    var text: String = ""

    @DatabaseField(columnName = COLUMN_UNBLOCK_TEXT)
    var unblockText: String = ""

    @DatabaseField(columnName = COLUMN_ID, id = true)
    var id: Int = 0

    @DatabaseField(columnName = ORDER)
    var order: Int = 0

    @DatabaseField(columnName = COLUMN_IS_NEW)
    var isNew = false

    @DatabaseField(columnName = SEND_DATE)
    var sendDateMs: Long = 0

    @DatabaseField(persisterClass = ImageModelPersister::class)
    var image: ImageModel? = null

    @DatabaseField(columnName = COLUMN_IS_BLOCKED)
    var isBlocked = false

    constructor()

    /**
     * Copies the DTO field by field: a null text becomes empty, the numeric new flag counts as new
     * only when it equals 1, and an activatedAt of 5 seconds is stored as 5000 ms.
     */
    constructor(dto: BlockingMessageDto) {
        text = dto.text ?: ""
        unblockText = ""
        id = dto.id
        order = dto.order
        isNew = dto.isNew() == 1
        sendDateMs = dto.activatedAt * 1000L
        image = ImageModel(dto.imageWide)
        isBlocked = dto.isBlocked().toBoolean()
        unblockText = dto.unblockText
    }

    /**
     * @param sendDate - in sec
     * */
    constructor(id: Int, text: String, sendDate: Long) {
        // For locally created messages the order is 0 and the message is marked new, while image
        // and isBlocked keep their defaults of null and false.
        unblockText = ""
        this.id = id
        this.order = 0
        this.text = text
        this.isNew = true
        this.sendDateMs = sendDate * 1000L
    }

    override fun compareTo(other: BlockingMessageTable): Int = order.compareTo(other.order)

    companion object {
        const val SEND_DATE = "send_date"
        const val COLUMN_ID = "id"
        const val ORDER = "order"
        const val TEXT = "text"
        const val COLUMN_UNBLOCK_TEXT = "unblock_text"
        const val COLUMN_IS_NEW = "is_new"
        const val COLUMN_IS_BLOCKED = "is_blocked"
    }
}
