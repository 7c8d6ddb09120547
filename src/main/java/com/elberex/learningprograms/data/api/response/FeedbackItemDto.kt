package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.Image

/** A user's review of a track or program: mark 1..5, optional comment; times in seconds. */
class FeedbackItemDto(
    val id: Int,
    val userId: Int,
    val userName: String?,
    val image: Image?,
    val mark: Int,
    val status: String?,
    val comment: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
