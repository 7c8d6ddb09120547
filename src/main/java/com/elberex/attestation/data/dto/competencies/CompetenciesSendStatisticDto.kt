package com.elberex.attestation.data.dto.competencies

import com.google.gson.annotations.SerializedName

/**
 * The server's count of a competency test after an attempt was sent.
 */
class CompetenciesSendStatisticDto(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("completed_current_turns")
    val completedCurrentTurns: Int = 0,
    @SerializedName("current_turn")
    val currentTurn: Int = 0,
    @SerializedName("percent")
    val percent: Int = 0,
    @SerializedName("timestamp")
    val timestamp: Long = 0L
)
