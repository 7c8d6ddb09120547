/*
 * One employee row of a material's employee list: identity, list position, deadline and optional
 * progress. Nested types hold the event-, test- and interview-specific parts of that progress.
 */
package com.elberex.myteam.services.dtos.material_details

import com.elberex.commonresources.data.api.Image

/**
 * An employee in a material's list with his progress in it. Times are Unix seconds.
 */
class UserDto(
    val id: Int,
    val name: String,
    val image: Image?,
    val order: Int,
    val deadlineAt: Long,
    val progress: ProgressDto?,
) {
    class ProgressDto(
        val status: String?,
        val percent: Int?,
        val endTime: Long?,
        val event: EventDto?,
        val test: TestDto?,
        val interview: InterviewDto?,
    )

    class EventDto(
        val userStatus: Int?,
    )

    /**
     * isChecked and isChecking are integer flags as sent. The percent here is a Float, unlike the
     * Int percent of ProgressDto.
     */
    class TestDto(
        val currentTurn: Int,
        val turnsCount: Int,
        val isChecked: Int,
        val isChecking: Int,
        val completeDate: Long,
        val percent: Float,
    )

    class InterviewDto(
        val completeDate: Long,
        val questions: Int,
    )
}
