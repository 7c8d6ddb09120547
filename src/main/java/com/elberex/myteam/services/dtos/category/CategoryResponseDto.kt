package com.elberex.myteam.services.dtos.category

/**
 * Answer of GET myteam/materials/categories: the categories of a module's materials.
 */
class CategoryResponseDto(
    val categories: List<CategoryDto>,
) {

    class CategoryDto(
        val id: Int?,
        val name: String?,
        val order: Int?,
    )
}
