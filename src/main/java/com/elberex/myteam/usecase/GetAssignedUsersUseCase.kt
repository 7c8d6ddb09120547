/*
 * Reads user items from the filter repository for a module, a parent and a content type that may
 * be null, first calling the repository's fetch when updateData is set.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.models.UserItem
import com.elberex.myteam.data.repository.UserFilterRepository

class GetAssignedUsersUseCase(
    val repository: UserFilterRepository
) : UseCase<GetAssignedUsersUseCase.Arguments, GetAssignedUsersUseCase.Result>() {
    override suspend fun execute(args: Arguments): Result {
        // fetch is awaited before getItems runs; when updateData is false, getItems is called
        // alone on whatever the repository already holds.
        if (args.updateData) {
            repository.fetch(args.contentType, args.moduleId, args.parentId)
        }
        return Result(
            repository.getItems(args.contentType, args.moduleId, args.parentId, args.query)
        )
    }

    class Arguments(
        val moduleId: Int,
        val parentId: ParentId,
        val contentType: String?,
        val updateData: Boolean,
        val query: String = ""
    )

    class Result(
        val items: List<UserItem>
    )
}
