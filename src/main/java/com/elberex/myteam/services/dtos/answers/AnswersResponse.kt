package com.elberex.myteam.services.dtos.answers

/**
 * Answer of GET myteam/{type}/{materialId}/employees/{userId}/answers: the questions with the
 * employee's answers.
 */
class AnswersResponse(
    val success: List<QuestionDto>?,
) {
    val questions: List<QuestionDto>
        get() = success.orEmpty()
}
