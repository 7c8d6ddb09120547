package com.elberex.myteam.services.dtos.material_details

import com.elberex.commonresources.data.api.Image

/**
 * A material of the team (GET myteam/{type}/{id}/employees) with the part of its type: track,
 * program, test or event. Times are Unix seconds.
 */
class MaterialDto(
    val id: Int,
    val name: String,
    val type: String,
    val image: Image?,
    val imageWide: Image?,
    val learningTrack: LearningDto?,
    val learningProgram: LearningDto?,
    val test: TestDto?,
    val event: EventDto?,
) {
    /** A track's or a program's deadline and how many employees are late or near it. */
    class LearningDto(
        val deadline: DeadlineDto?,
        val deadlineCompletion: DeadlineCompletionDto?,
    )

    class DeadlineDto(
        val time: Long?,
        val notificationTime: Long?,
        val type: String?,
    )

    class DeadlineCompletionDto(
        val overdue: Int?,
        val approaching: Int?,
        val notificationApproaching: Int?,
    )

    class TestDto(
        val scores: Int,
        val timeLimit: Int,
        val turnsCount: Int,
    )

    class EventDto(
        val startDate: Long,
    )
}
