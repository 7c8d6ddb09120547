/*
 * Gson model shared by tests and interviews: InterviewStatistic and TestStatistic both build
 * themselves from it and write it back through toDto. completed is an Int flag, which
 * InterviewStatistic reads as true only for 1 and writes as 1 or 0; a null id is read as 0 by
 * both, and TestStatistic does the same for currentTurn.
 */
package com.elberex.attestation.data.dto.statistic

import com.elberex.finaltest.data.common.dto.UserResultsDTO
import com.google.gson.annotations.SerializedName

/**
 * One test's or interview's statistic as the server lists it and as the app sends it back.
 */
class StatisticItemDTO(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("current_turn")
    val currentTurn: Int? = null,
    @SerializedName("user_scores")
    val userScores: Int = 0,
    @SerializedName("last_user_scores")
    val lastUserScores: Int = 0,
    @SerializedName("completed")
    val completed: Int = 0,
    @SerializedName("is_checking")
    val isChecking: Boolean = false,
    @SerializedName("timestamp")
    val timestamp: Long = 0L,
    @SerializedName("start_time")
    val startTime: Long = 0L,
    @SerializedName("complete_date")
    val completeDate: Long = 0L,
    @SerializedName("user_results")
    val userResults: List<UserResultsDTO>? = null,
    @SerializedName("certificate")
    val certificate: CertificateDTO? = null
) {
    /**
     * Nested certificate data; every field but order may be absent and null.
     */
    class CertificateDTO(
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("url")
        val url: String? = null,
        @SerializedName("date")
        val date: Long? = null,
        @SerializedName("order")
        val order: Int = 0,
        @SerializedName("name")
        val name: String? = null
    )
}
