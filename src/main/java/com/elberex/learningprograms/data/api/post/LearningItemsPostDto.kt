package com.elberex.learningprograms.data.api.post

/**
 * Body of learning-items: the learning item ids (as LearningItemId builds them) to fetch.
 */
class LearningItemsPostDto(
    val learningItemIds: List<String>,
)
