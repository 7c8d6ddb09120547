package com.elberex.core.data.beans

import com.elberex.downloadable.Downloadable
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * Files of a material that were removed from the app and are still to be deleted from storage.
 */
@DatabaseTable(tableName = "deleted_materials")
class DeletedMaterial() {

    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "downloadable", dataType = DataType.SERIALIZABLE)
    private var downloadableData: Serializable? = null

    var downloadable: Downloadable?
        get() = downloadableData as? Downloadable
        set(value) {
            downloadableData = value as? Serializable
        }

    constructor(downloadable: Downloadable) : this() {
        this.downloadable = downloadable
    }
}
