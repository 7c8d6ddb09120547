package com.elberex.categories.data.model

/**
 * A category of a module's content, shown as one group of a list in the given order.
 */
data class CategoryModel(
    val id: Int,
    val name: String,
    val order: Int
)
