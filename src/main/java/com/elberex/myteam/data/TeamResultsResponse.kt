package com.elberex.myteam.data

/**
 * Answer of GET myteam/reports/tests_scores: each employee with his average test score.
 */
class TeamResultsResponse(
    val users: List<UserScoreDto>?,
) {
    class UserScoreDto(
        val id: Int,
        val name: String?,
        val percent: Float?,
    )
}
