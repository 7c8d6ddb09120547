/*
 * Gson model of one entry in the sent-answer history: the answer's status, time, points and
 * numeric flags for a comment or a changed status, plus a short form of its task. AnswerTaskDto is
 * reused by the detailed answer model for the same task summary.
 */
package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/**
 * A sent answer in the history. [status]: completed, failed, refinement or checking; times in
 * epoch seconds.
 */
class AnswerDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("created_at")
    val createdAt: Long = 0,
    @SerializedName("has_comment")
    val hasComment: Int? = null,
    @SerializedName("has_status_changed")
    val hasStatusChanged: Int? = null,
    @SerializedName("answer_points")
    val answerPoints: Int? = null,
    @SerializedName("task")
    val task: AnswerTaskDto = AnswerTaskDto()
) {
    /**
     * The rating and answer-limit flags are numeric and stay null when the key is absent.
     */
    class AnswerTaskDto(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("category_id")
        val categoryId: Int = 0,
        @SerializedName("name")
        val name: String = "",
        @SerializedName("is_rating")
        val isRating: Int? = null,
        @SerializedName("max_points")
        val maxPoints: Int? = null,
        @SerializedName("is_answers_limit_reached")
        val isAnswersLimitReached: Int? = null
    )
}
