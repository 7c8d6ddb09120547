package com.elberex.learningprograms.data.api.post

/**
 * Body of learning-items/stat: the learning item ids whose statistic is fetched.
 */
class LearningItemsStatisticPostDto(
    val learningItemIds: List<String>,
)
