package com.elberex.myteam.services.dtos.answers

import com.elberex.core.data.api.ErrorBean

/**
 * Answer of GET myteam/{type}/{materialId}/employees/{userId}/answers: the questions with the
 * employee's answers, or the error.
 */
class AnswersResponse(
    val success: List<QuestionDto>,
    val error: ErrorBean<Any>? = null,
) {
    val questions: List<QuestionDto>
        get() = success.orEmpty()
}
