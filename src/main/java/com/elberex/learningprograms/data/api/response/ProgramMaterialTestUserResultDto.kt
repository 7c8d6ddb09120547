package com.elberex.learningprograms.data.api.response

/**
 * The user's result of one test question: the answer's state and what was answered. userAnswers
 * comes as ids, texts or pairs depending on the question type (see UserAnswersDeserializer).
 */
class ProgramMaterialTestUserResultDto(
    val id: Int,
    val status: String?,
    val points: Int?,
    val answer: String?,
    val userAnswers: UserAnswers?,
) {
    class UserAnswers(
        val ids: List<Int> = emptyList(),
        val texts: List<String> = emptyList(),
        val pairs: Map<String, String> = emptyMap(),
    )
}
