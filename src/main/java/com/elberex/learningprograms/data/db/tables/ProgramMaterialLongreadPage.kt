package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One page (uuid) of a long read material (longreadId): its place, title, the file with its text
 * ("html" or "markdown" format) and the pictures the text shows.
 */
@DatabaseTable
class ProgramMaterialLongreadPage {
    @DatabaseField(id = true)
    var uuid: String = ""
    @DatabaseField(columnName = "longread_id")
    var longreadId: Int = 0
    @DatabaseField
    var position: Int = 0
    @DatabaseField
    var title: String = ""
    @DatabaseField
    var updatedAt: Long = 0
    @DatabaseField
    var format: String = "html"
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var file: ApiFile? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var images: ArrayList<Image> = ArrayList()
}
