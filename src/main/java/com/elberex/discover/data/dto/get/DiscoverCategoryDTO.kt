package com.elberex.discover.data.dto.get

/** A category (tab) of discover materials as the server sends it. */
class DiscoverCategoryDTO(
    val id: Int,
    val name: String? = null,
    val order: Int = 0
)
