/*
 * Loads users assigned to a module under a parent from the API, keeps them in memory and answers
 * name searches against that list. fetch narrows the content type to a request type, raises any
 * error response and then replaces the held list; getItems calls fetch only while that list is
 * empty, then filters by case-insensitive substring.
 */
package com.elberex.myteam.data.repository

import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.services.CodeException
import com.elberex.core.toBoolean
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.UserItem
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.employees.UsersByFiltersResponse

class UserFilterRepository(
    val api: MyTeamApiService
) {
    private val items = mutableListOf<UserItem>()

    suspend fun fetch(
        contentType: String?,
        moduleId: Int,
        parentId: ParentId
    ) {
        // Only "tests" and "interviews" pass through; any other value, null included, sends no
        // type.
        val type = when (contentType) {
            "tests" -> "tests"
            "interviews" -> "interviews"
            else -> null
        }

        val response = api.getAssignedUsers(
            moduleId = moduleId,
            parentId = parentId,
            type = type
        )

        if (response.error != null)
            // Raised before clearing, so earlier users stay held after a failure.
            throw CodeException(response.error.code, response.error.message)

        val result = response.success as UsersByFiltersResponse

        items.clear()
        // Users with a null id are skipped; for example three rows with one null id yield two
        // items.
        items.addAll(result.users.mapNotNull {
            if (it.id == null) return@mapNotNull null
            return@mapNotNull UserItem(
                id = it.id,
                name = it.name ?: "",
                image = ImageModel(it.image),
                isChief = it.isChief.toBoolean(),
                lastActive = it.lastActive ?: 0
            )
        })
    }

    suspend fun getItems(
        contentType: String?,
        moduleId: Int,
        parentId: ParentId,
        query: String = ""
    ): List<UserItem> {
        if (items.isEmpty()) fetch(contentType, moduleId, parentId)
        // Both sides are lowercased, so a query of "an" matches both "Anna" and "Ivan".
        return if (query.isEmpty()) items
        else items.filter { it.name.lowercase().contains(query.lowercase()) }

    }
}
