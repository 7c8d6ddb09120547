/*
 * The statistic names its item three ways: the learning item id, its entity type and its entity
 * id. certificate is null when the server sends none.
 */
package com.elberex.learningprograms.data.api.response

/**
 * The user's statistic of one learning item; times in seconds, percent from 0 to 100.
 */
class LearningItemStatisticDto(
    val learningItemId: String?,
    val learningItemEntityType: String?,
    val learningItemEntityId: Int?,
    val updatedAt: Int?,
    val status: String?,
    val points: Int?,
    val percent: Int?,
    val startTime: Int?,
    val endTime: Int?,
    val isNew: Int?,
    val isChecked: Int?,
    val userHasFeedback: Int?,
    val certificate: CertificateDto?,
) {
    /**
     * A certificate and its files. Its date is a non-null Long, while each file's date is a
     * nullable Int.
     */
    class CertificateDto(
        val id: Int,
        val date: Long,
        val name: String?,
        val certificateList: List<CertificateItemDto>,
    )

    /**
     * One file of a certificate: its id, url and date, all nullable.
     */
    class CertificateItemDto(
        val id: Int?,
        val url: String?,
        val date: Int?,
    )
}
