package com.elberex.learningprograms.data.api.response

/**
 * The state of a track: its own status, the node to take next and when that node opens
 * (availabilityDate in seconds).
 */
class LearningItemNextNodeResponseDto(
    val trackStat: TrackStatDto?,
    val currentNode: LearningNodeDto?,
    val nextNodeAvailability: NextNodeAvailabilityDto?,
) {
    class TrackStatDto(
        val status: String?,
    )

    class NextNodeAvailabilityDto(
        val available: Boolean?,
        val availabilityDate: Int?,
    )
}
