package com.elberex.attestation.data.dto.competencies

import com.elberex.core.data.common.QuestionImage
import com.google.gson.annotations.SerializedName

/**
 * One option of an answered competency question as sent and read back. The server's "answer" is a
 * picture or a text; CompetenciesApiService reads it into [imageAnswer] or [mcqAnswer].
 */
class CompetenciesStatisticUserAnswerDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("correct")
    val correct: Int = 0,
    @SerializedName("checked")
    val checked: Int = 0
) {
    @Transient
    var imageAnswer: QuestionImage? = null

    @Transient
    var mcqAnswer: String? = null

    /** What is sent as "answer": the text, or the picture. */
    @SerializedName("answer")
    var answer: Any? = null
}
