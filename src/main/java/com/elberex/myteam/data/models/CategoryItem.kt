/*
 * Plain holder of a category's id, title and order number.
 */
package com.elberex.myteam.data.models

class CategoryItem(
    val id: Int,
    val title: String,
    val order: Int,
)
