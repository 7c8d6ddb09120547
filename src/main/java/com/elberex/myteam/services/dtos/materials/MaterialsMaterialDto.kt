package com.elberex.myteam.services.dtos.materials

/**
 * One material of GET myteam/materials with the team's progress in it.
 */
class MaterialsMaterialDto(
    val id: Int,
    val type: String?,
    val name: String?,
    val moduleId: Int,
    val moduleName: String?,
    val progress: ProgressDto?,
    val learningProgram: DeadlineHolderDto?,
    val learningTrack: DeadlineHolderDto?,
) {

    class ProgressDto(
        val notStarted: Int?,
        val fail: Int?,
        val success: Int?,
        val accepted: Int?,
        val assigned: Int?,
    )

    class DeadlineHolderDto(
        val deadlineCompletion: DeadlineCompletionDto?,
    )

    /** How many employees are near their deadline and how many passed it. */
    class DeadlineCompletionDto(
        val approaching: Int?,
        val overdue: Int?,
    )
}
