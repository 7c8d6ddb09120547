/*
 * Gson model of a competency question and its options. Every parameter has a default, so Kotlin
 * gives both classes a no-arg constructor and fields missing from the JSON keep these defaults.
 */
package com.elberex.attestation.data.dto.competencies

import com.elberex.core.data.common.QuestionImage
import com.google.gson.annotations.SerializedName

/**
 * A question of a competency test: text options (mcq) or picture options (image).
 */
class CompetenciesQuestionsDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("question")
    val question: String = "",
    @SerializedName("type")
    val type: String = TYPE_MCQ,
    @SerializedName("recommendation")
    val recommendation: String? = null,
    @SerializedName("allow_randomize_answers")
    val allowRandomizeAnswers: Int = 0,
    @SerializedName("options")
    val options: List<Option> = emptyList()
) {
    /**
     * One choice of the question; correct is an Int flag, 0 by default.
     */
    class Option(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("mcq_answer")
        val mcqAnswer: String? = null,
        @SerializedName("image_answer")
        val imageAnswer: QuestionImage? = null,
        @SerializedName("correct")
        val correct: Int = 0
    )

    /**
     * Values of type; TYPE_MCQ is also the default.
     */
    companion object {
        const val TYPE_MCQ = "mcq"
        const val TYPE_IMAGE = "image"
    }
}
