package com.elberex.myteam.data.models

/**
 * A saved materials filter as the screens use it.
 */
class FilterModel(
    val isRequired: Boolean?,
    val moduleIds: List<Int>?,
    val types: List<String>?,
    val deadline: List<String>?,
    val order: String?,
    val countDays: Int?,
    val categoryIds: List<Int>?,
    val userIds: List<Int>?,
)
