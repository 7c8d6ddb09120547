/*
 * A tag's id and display name, read from the stored tag rows.
 */
package com.elberex.categories.data.model

data class TagModel(
    val id: Int,
    val name: String
)
