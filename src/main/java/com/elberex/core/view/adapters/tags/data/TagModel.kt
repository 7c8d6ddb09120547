package com.elberex.core.view.adapters.tags.data

/**
 * A tag as the paged tag lists show it.
 */
data class TagModel(
    val id: Int,
    val name: String
)
