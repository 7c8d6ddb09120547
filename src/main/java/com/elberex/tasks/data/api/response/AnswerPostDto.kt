package com.elberex.tasks.data.api.response

/**
 * The answer to one field as it is sent: a text or file url ([value]) or the chosen options.
 */
class AnswerPostDto(
    val id: Int,
    val value: String? = null,
    val optionIds: List<Int>? = null,
    val comment: String? = null,
    val fileSize: Long? = null,
    val time: Long? = null,
    val geolocation: GeoLocationPostDto.Geolocation? = null
)
