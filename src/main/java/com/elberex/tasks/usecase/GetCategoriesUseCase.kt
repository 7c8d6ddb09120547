/*
 * Loads categories from the repository and converts each one into a CategoryModel, returned
 * wrapped in a Result.
 */
package com.elberex.tasks.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.services.CategoriesRepository

internal class GetCategoriesUseCase(
    private val repository: CategoriesRepository
) : UseCase<Unit, GetCategoriesUseCase.Result>() {
    override suspend fun execute(args: Unit): Result =
        Result(
            repository.get().map {
                // A missing name becomes an empty string and a missing order becomes -1.
                CategoryModel(id = it.id, name = it.name.orEmpty(), order = it.order ?: -1)
            }
        )

    internal class Result(val data: List<CategoryModel>)
}
