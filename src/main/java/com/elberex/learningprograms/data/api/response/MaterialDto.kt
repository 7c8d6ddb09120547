package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.ApiFile

/** A material of the programs as the server sends it; flags 0/1, times in seconds. */
class MaterialDto(
    val id: Int,
    val name: String?,
    val type: String?,
    val updatedAt: Long?,
    val maxPoints: Int?,
    val attemptsCount: Int?,
    /** The lowest percent that passes a test. */
    val testBarrier: Int?,
    val isRating: Int?,
    val duration: Long?,
    /** A video's files by quality ("sd", "hd"). */
    val video: Map<String, ApiFile>?,
)
