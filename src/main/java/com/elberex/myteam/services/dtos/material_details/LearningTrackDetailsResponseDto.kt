package com.elberex.myteam.services.dtos.material_details

import com.elberex.common_api.data.network.ImageDto

/**
 * GET myteam/employee/{user_id}/progress/learning_track/{id}: the track with the employee's
 * statistics and its nodes. Times are Unix seconds.
 */
class LearningTrackDetailsResponseDto(
    val learningTrack: LearningTrackDto?,
    val nodes: List<NodeDto>?,
) {
    class LearningTrackDto(
        val id: Int,
        val name: String?,
        val imageWide: ImageDto?,
        val trackStatStatus: String?,
        val trackStatPercent: Int?,
        val trackStatEndTime: Int?,
        val deadlineForPassingAt: Int?,
        val deadlineForPassingNoticeForTime: Int?,
    )
}
