package com.elberex.myteam.services.dtos.filter

/**
 * The values of a saved filter as the server keeps them.
 */
class FilterDataDto(
    val isRequired: Int?,
    val moduleIds: List<Int>?,
    val types: List<String>?,
    val deadline: List<String>?,
    val order: String?,
    val countDays: Int?,
    val categoryIds: List<Int>?,
    val userIds: List<Int>?,
)
