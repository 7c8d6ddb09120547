/*
 * Describes one node inside a learning item; id is its only non-nullable property.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/**
 * Gson reads entityType from either an entity_type key or a type key, and writes it as
 * entity_type.
 */
class LearningNodeDto(
    val id: Int,
    val learningItemId: String?,
    @field:SerializedName(value = "entity_type", alternate = ["type"])
    val entityType: String?,
    val entityId: Int?,
    val order: Int?,
    val name: String?,
    val updatedAt: Int?,
    val isAvailable: Int?,
    val isLast: Int?,
    val imageWide: ImageDto?,
    val deadlineForPassingAt: Int?,
    val deadlineForPassingNoticeForTime: Int?,
) {

    /**
     * Adds event to the program and track values it shares with LearningItemDeadlineDto.
     */
    companion object {
        const val TypeProgram = "learning_program"
        const val TypeTrack = "learning_track"

        const val TypeEvent = "event"
    }
}
