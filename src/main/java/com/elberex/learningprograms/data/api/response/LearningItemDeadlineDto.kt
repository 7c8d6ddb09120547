/*
 * Describes a learning item together with its passing deadline; every property is nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.ImageDto

class LearningItemDeadlineDto(
    val learningItemId: String?,
    val id: String?,
    val entityType: String?,
    val entityId: Int?,
    val name: String?,
    val description: String?,
    val updatedAt: Int?,
    val order: Int?,
    val deadlineForPassingAt: Int?,
    val deadlineForPassingNoticeForTime: Int?,
    val imageWide: ImageDto?,
    val trackOrder: String?,
    val showAvailableMaterials: String?,
    val moduleId: Int?,
) {

    /**
     * These are the same strings that LearningItemId.get uses as prefixes for learning_programs
     * and trajectory content, and the same program and track values as in LearningNodeDto.
     */
    companion object {
        const val TypeProgram = "learning_program"
        const val TypeTrack = "learning_track"
    }
}
