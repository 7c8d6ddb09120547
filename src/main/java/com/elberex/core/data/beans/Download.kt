package com.elberex.core.data.beans

import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.Downloadable
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A material the user downloaded (or is downloading) for offline use: what it is, where it opens,
 * its files and their state ("none", "downloading", "downloaded", "deleted", ...).
 */
@DatabaseTable(tableName = "downloads")
class Download() {

    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "entity_id")
    var entityId: Int = 0

    @DatabaseField(columnName = "entity_type")
    var entityType: String = ""

    @DatabaseField
    var name: String = ""

    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0

    @DatabaseField
    var deeplink: String = ""

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField
    var status: String = STATUS_NONE

    /** When the files were marked deleted, ms. */
    @DatabaseField(columnName = "delete_time")
    var deleteTime: Long = 0L

    @DatabaseField(columnName = "downloadable", dataType = DataType.SERIALIZABLE)
    private var downloadableData: Serializable? = null

    /** The files of the material. */
    var downloadable: Downloadable?
        get() = downloadableData as? Downloadable
        set(value) {
            downloadableData = value as? Serializable
        }

    constructor(item: ItemDownload) : this() {
        entityId = item.key.id
        entityType = item.key.type
        name = item.name
        moduleId = item.moduleId
        image = item.image
        downloadable = item.downloadable
    }

    companion object {
        const val STATUS_NONE = "none"
        const val STATUS_DELETED = "deleted"
    }
}
