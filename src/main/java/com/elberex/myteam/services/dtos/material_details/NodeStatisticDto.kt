/*
 * Holds one user's progress on a material: points, percent, timing, a status string, flags and a
 * numeric user status.
 */
package com.elberex.myteam.services.dtos.material_details

class NodeStatisticDto(
    val points: Int?,
    val maxPoints: Int?,
    val percent: Int?,
    val startTime: Int?,
    val endTime: Int?,
    val status: String?,
    val isNew: Int?,
    val isChecked: Int?,
    val userHasFeedback: Int?,
    val updatedAt: Int?,
    val userStatus: Int?
) {
    /**
     * The string constants are values for status, and the integer ones, running from 0 to 6, are
     * values for userStatus. Both fields are nullable, so absence is a separate case from every
     * constant.
     */
    companion object {
        const val Completed = "completed"
        const val Appointed = "appointed"
        const val InProgress = "in_progress"
        const val Checking = "checking"
        const val Fail = "fail"

        const val UserStatusAvailable = 0
        const val UserStatusRequested = 1
        const val UserStatusConfirmed = 2
        const val UserStatusWaitConfirm = 3
        const val UserStatusParticipated = 4
        const val UserStatusRejected = 5
        const val UserStatusMissed = 6
    }
}
