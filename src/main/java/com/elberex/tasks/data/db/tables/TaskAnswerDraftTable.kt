package com.elberex.tasks.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * The answer to one field ([answerId]) of a draft ([draftId]): a text, the chosen options with a
 * comment, or a file on the device ([filePath]) or already uploaded ([remoteUrl]).
 */
@DatabaseTable(tableName = "task_answer_draft")
class TaskAnswerDraftTable() {

    enum class Type { TEXT, CHOOSER, FILE, IMAGE }

    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    @DatabaseField(columnName = "draft_task_id", index = true)
    var draftId: Int = 0

    @DatabaseField(columnName = "answer_id")
    var answerId: Int = 0

    @DatabaseField(columnName = "type", dataType = DataType.ENUM_STRING)
    var type: Type = Type.TEXT

    @DatabaseField(columnName = "value")
    var value: String? = null

    /** The chosen option ids, comma-separated. */
    @DatabaseField(columnName = "option_ids")
    var optionIds: String? = null

    @DatabaseField(columnName = "comment")
    var comment: String? = null

    @DatabaseField(columnName = "file_path")
    var filePath: String? = null

    @DatabaseField(columnName = "remote_url")
    var remoteUrl: String? = null

    @DatabaseField(columnName = "file_name")
    var fileName: String? = null

    @DatabaseField(columnName = "file_size")
    var fileSize: Long = 0

    @DatabaseField(columnName = "lat")
    var lat: Double? = null

    @DatabaseField(columnName = "lng")
    var lng: Double? = null

    @DatabaseField(columnName = "time")
    var time: Long? = null
}
