package com.elberex.learningprograms.data.api.response

/** The user's statistic of a material; times in seconds, flags 0/1, percent 0..100. */
class MaterialStatisticDto(
    val id: Int,
    val type: String?,
    val updatedAt: Long?,
    val status: String?,
    val points: Int?,
    val percent: Int?,
    val startTime: Long?,
    val endTime: Long?,
    val duration: Long?,
    val attempt: Int?,
    val isNew: Int?,
    val isChecked: Int?,
    val isChecking: Int?,
    val data: String?,
)
