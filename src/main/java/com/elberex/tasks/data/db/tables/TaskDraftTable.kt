package com.elberex.tasks.data.db.tables

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored draft answer of a task. Times are in epoch seconds; the draft is dropped after
 * [deleteAt]. [startTime] and the start location are kept when the task asks where the answer was
 * started; [attemptId] is the answer being reworked, if any.
 */
@DatabaseTable(tableName = "task_draft")
class TaskDraftTable() {

    @DatabaseField(columnName = "id", generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "task_id", index = true)
    var taskId: Int = 0

    @DatabaseField(columnName = "name")
    var name: String = ""

    @DatabaseField(columnName = "created_at")
    var createdAt: Long = 0

    @DatabaseField(columnName = "delete_at")
    var deleteAt: Long = 0

    @DatabaseField(columnName = "start_time")
    var startTime: Long? = null

    @DatabaseField(columnName = "start_lat")
    var startLat: Double? = null

    @DatabaseField(columnName = "start_lng")
    var startLng: Double? = null

    @DatabaseField(columnName = "attempt_id")
    var attemptId: Int? = null

    @DatabaseField(columnName = "analytic_send")
    var analyticSend: Boolean = false

    constructor(taskId: Int, name: String, createdAt: Long, deleteAt: Long) : this() {
        this.taskId = taskId
        this.name = name
        this.createdAt = createdAt
        this.deleteAt = deleteAt
    }
}
