/*
 * Loads a module's categories under a parent from the API, keeps them in memory and answers title
 * searches against that list. getItems calls fetch only while the held list is empty, so later
 * calls reuse the loaded categories, and a query narrows them by case-insensitive substring.
 */
package com.elberex.myteam.data.repository

import com.elberex.core.services.CodeException
import com.elberex.myteam.data.models.CategoryItem
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.category.CategoryResponseDto

class CategoryFilterRepository(
    val api: MyTeamApiService
) {
    /**
     * Filled only by fetch; getItems hands back this same list when the query is empty.
     */
    private val items = mutableListOf<CategoryItem>()

    suspend fun fetch(
        moduleId: Int,
        parentId: ParentId
    ) {
        val response = api.getCategories(
            moduleId,
            parentId,
            "",
            1
        )
        if (response.error != null)
            // Thrown before the held list is cleared, so a failed response leaves earlier
            // categories in place.
            throw CodeException(response.error.code, response.error.message)

        val result = response.success as CategoryResponseDto

        items.clear()
        // Entries with a null id are dropped, a missing name becomes "" and a missing order
        // becomes 0.
        items.addAll(result.categories.mapNotNull {
            if (it.id == null) return@mapNotNull null
            return@mapNotNull CategoryItem(
                id = it.id,
                title = it.name ?: "",
                order = it.order ?: 0
            )
        })

    }

    suspend fun getItems(
        moduleId: Int,
        parentId: ParentId,
        query: String = ""
    ): List<CategoryItem> {
        // If the last fetch produced no items, each call fetches again.
        if (items.isEmpty()) fetch(moduleId, parentId)
        return if (query.isEmpty()) items
        else items.filter { it.title.lowercase().contains(query.lowercase()) }

    }
}
