package com.elberex.attestation.data.dto.competencies

import com.google.gson.annotations.SerializedName

/**
 * The user's answer to one competency question, as sent and read back.
 */
class CompetenciesStatisticUserResultDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("question")
    val question: String? = null,
    @SerializedName("recommendation")
    val recommendation: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("user_answers")
    val userAnswers: List<CompetenciesStatisticUserAnswerDto> = emptyList()
)
