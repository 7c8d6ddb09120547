package com.elberex.attestation.data.response.competencies

import com.elberex.attestation.data.dto.competencies.CompetenciesQuestionsDto
import com.google.gson.annotations.SerializedName

/** The questions of a competency test and the server time the attempt starts at. */
class CompetenciesTestQuestionsResponse(
    @SerializedName("questions")
    val questions: List<CompetenciesQuestionsDto> = emptyList(),
    @SerializedName("timestamp")
    val timestamp: Long = 0L
)
