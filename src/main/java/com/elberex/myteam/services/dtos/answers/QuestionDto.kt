package com.elberex.myteam.services.dtos.answers

import com.elberex.commonresources.data.api.Image

/**
 * A question with its options; [status] is correct, not_correct or no_answer.
 */
class QuestionDto(
    val id: Int,
    val question: String?,
    val type: String?,
    val image: Image?,
    val comment: String?,
    val status: String?,
    val order: Int?,
    val answers: List<AnswerDto>?,
) {
    fun hasImage(): Boolean = image != null

    /** An option of the question; isUserAnswer is 1 when the employee chose it. */
    class AnswerDto(
        val id: Int,
        val answer: Option,
        private val isUserAnswer: Int?,
    ) {
        fun isUserAnswer(): Boolean = isUserAnswer == 1
    }
}
