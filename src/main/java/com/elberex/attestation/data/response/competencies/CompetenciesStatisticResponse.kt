/*
 * Gson maps the server's statistic list onto Item objects by their @SerializedName keys. Every
 * parameter has a default, so a key missing from the JSON leaves 0 or an empty list.
 */
package com.elberex.attestation.data.response.competencies

import com.elberex.attestation.data.dto.competencies.CompetenciesStatisticUserResultDto
import com.google.gson.annotations.SerializedName

/** The user's statistics of competency tests. */
class CompetenciesStatisticResponse(
    @SerializedName("statistic")
    val statistic: List<Item> = emptyList()
) {
    /**
     * One test's statistic: its id, the current and completed turns, the percent, a server
     * timestamp and the per-user results.
     */
    class Item(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("current_turn")
        val currentTurn: Int = 0,
        @SerializedName("completed_current_turns")
        val completedCurrentTurns: Int = 0,
        @SerializedName("percent")
        val percent: Int = 0,
        @SerializedName("timestamp")
        val timestamp: Long = 0L,
        @SerializedName("user_results")
        val userResults: List<CompetenciesStatisticUserResultDto> = emptyList()
    )
}
