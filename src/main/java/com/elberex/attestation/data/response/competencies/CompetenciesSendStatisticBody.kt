package com.elberex.attestation.data.response.competencies

import com.elberex.attestation.data.dto.competencies.CompetenciesStatisticUserResultDto
import com.google.gson.annotations.SerializedName

/** An attempt at a competency test as sent (request body). */
class CompetenciesSendStatisticBody(
    @SerializedName("current_turn")
    val currentTurn: Int = 0,
    @SerializedName("start_time")
    val startTime: Long = 0L,
    @SerializedName("complete_date")
    val completeDate: Long = 0L,
    @SerializedName("user_results")
    val userResults: List<CompetenciesStatisticUserResultDto> = emptyList()
)
