/*
 * Reads category items from the filter repository for a module and parent, optionally calling
 * fetch first, then passing the query to getItems; unlike the user lookup it takes no content
 * type.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.models.CategoryItem
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.data.repository.CategoryFilterRepository

class GetCategoriesUseCase(
    val repository: CategoryFilterRepository
) : UseCase<GetCategoriesUseCase.Arguments, GetCategoriesUseCase.Result>() {
    override suspend fun execute(args: Arguments): Result {
        // This if has no braces, so only the fetch call depends on updateData; the return below
        // always runs.
        if (args.updateData)
            repository.fetch(args.moduleId, args.parentId)
        return Result(
            repository.getItems(args.moduleId, args.parentId, args.query)
        )
    }

    class Arguments(
        val moduleId: Int,
        val parentId: ParentId,
        val updateData: Boolean,
        val query: String = ""
    )

    class Result(
        val items: List<CategoryItem>
    )
}
