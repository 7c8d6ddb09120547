package com.elberex.info.data.local

/**
 * A subcategory (section) of a category, with its materials.
 */
class InfoSubCategory(
    val id: Int,
    val categoryId: Int,
    val name: String,
    val order: Int = 0,
    var materials: List<InfoMaterial> = emptyList()
)
