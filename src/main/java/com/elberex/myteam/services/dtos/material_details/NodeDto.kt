/*
 * Describes one material of a learning plan, with its availability, deadlines and the user's
 * progress statistics.
 */
package com.elberex.myteam.services.dtos.material_details

import com.elberex.common_api.data.network.ImageDto

/** Материал учебного плана. */
class NodeDto(
    val id: Int,
    val order: Int?,
    val entityType: String?,
    val entityId: Int?,
    val name: String?,
    val updatedAt: Int?,
    val isAvailable: Int?,
    val imageWide: ImageDto?,
    val deadlineForPassingNoticeForTime: Int?,
    val deadlineForPassingAt: Int?,
    val statistic: NodeStatisticDto?
) {

    /**
     * Known entityType values; entityType is a plain String, so it can hold other values too.
     */
    companion object {
        const val LearningProgram = "learning_program"
        const val Event = "event"
    }
}
