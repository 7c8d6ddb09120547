package com.elberex.myteam.data

/**
 * Answer of GET myteam/reports/tests_average_passing: the team's tests with the average score.
 */
class AveragePassingResponse(
    val tests: List<TestDto>?,
) {
    class TestDto(
        val id: Int,
        val name: String?,
        val moduleId: Int,
        val averagePercent: Float?,
    )
}
