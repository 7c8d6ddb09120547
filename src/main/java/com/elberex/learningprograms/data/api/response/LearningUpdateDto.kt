package com.elberex.learningprograms.data.api.response

/**
 * One entry of an update list: an item id and the time it last changed.
 */
class LearningUpdateDto(
    val learningItemId: String,
    val updatedAt: Int?,
)
