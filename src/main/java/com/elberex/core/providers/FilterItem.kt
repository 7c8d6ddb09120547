package com.elberex.core.providers

/**
 * One choice of a content filter: the module and content type it keeps, and its title.
 */
data class FilterItem(
    val moduleId: Int,
    val type: String,
    val title: String
)
