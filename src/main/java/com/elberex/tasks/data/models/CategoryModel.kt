package com.elberex.tasks.data.models

/**
 * A category of tasks, in the server's [order].
 */
data class CategoryModel(
    val id: Int,
    val name: String,
    val order: Int
)
