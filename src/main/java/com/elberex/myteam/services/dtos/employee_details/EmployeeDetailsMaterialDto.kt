package com.elberex.myteam.services.dtos.employee_details

import com.elberex.commonresources.data.api.Image

/**
 * A material assigned to an employee with the employee's progress in it (GET
 * myteam/employees/{userId}/materials). Times are Unix seconds.
 */
class EmployeeDetailsMaterialDto(
    val id: Int,
    val name: String?,
    val type: String?,
    val moduleId: Int,
    val moduleName: String?,
    val image: Image?,
    val imageWide: Image?,
    val order: Int,
    val progress: ProgressDto?,
    val deadline: DeadlineDto?,
    val deadlineForPassingAt: Long?,
    val deadlineForPassingNoticeForTime: Long?,
) {
    class ProgressDto(
        val status: String?,
        val percent: Int?,
        val endTime: Long?,
        val eventProgress: EventProgressDto?,
        val testProgress: TestProgressDto?,
        val interviewProgress: InterviewProgressDto?,
    )

    class EventProgressDto(
        val userStatus: Int?,
    )

    class TestProgressDto(
        val currentTurn: Int,
        val turnsCount: Int,
        val isChecked: Int,
        val isChecking: Int,
        val testTime: Int,
        val completeDate: Int,
    )

    class InterviewProgressDto(
        val completeDate: Int,
        val questions: Int,
    )

    /** The deadline of the material for this employee and the notice window before it. */
    class DeadlineDto(
        val time: Long?,
        val notificationTime: Long?,
        val type: String?,
    )
}
