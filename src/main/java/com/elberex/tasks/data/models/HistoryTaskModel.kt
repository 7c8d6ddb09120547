package com.elberex.tasks.data.models

/**
 * The task an answer of the history belongs to.
 */
data class HistoryTaskModel(
    val id: Int,
    val categoryId: Int,
    val name: String
)
