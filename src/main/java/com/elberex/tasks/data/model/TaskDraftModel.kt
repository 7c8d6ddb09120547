package com.elberex.tasks.data.model

/**
 * A stored draft answer of a task; times are in epoch seconds, [deleteAt] is when it expires.
 */
data class TaskDraftModel(
    val id: Int,
    val taskId: Int,
    val name: String,
    val createdAt: Long,
    val deleteAt: Long,
    val analyticSent: Boolean
)
