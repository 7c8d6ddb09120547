package com.elberex.tasks.data.models

/**
 * A sent answer in the history: its [state] (completed, failed, rejected, checking or none).
 */
data class AnswerModel(
    val id: Int,
    val state: String,
    val createdAt: Long,
    val isComment: Boolean,
    val isShowedComment: Boolean,
    val task: HistoryTaskModel,
    val points: Points?
) {
    data class Points(val result: Int, val all: Int)
}
