package com.elberex.learningprograms.data.api.response

/** The user's statistic of a program; times in seconds, flags 0/1, percent 0..100. */
class ProgramStatisticDto(
    val id: Int,
    val updatedAt: Long?,
    val status: String?,
    val points: Int?,
    val percent: Int?,
    val startTime: Long?,
    val endTime: Long?,
    val isNew: Int?,
    val isChecked: Int?,
    val userHasFeedback: Int?,
    val certificate: LearningItemStatisticDto.CertificateDto?,
)
