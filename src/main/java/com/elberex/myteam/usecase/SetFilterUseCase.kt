/*
 * Saves a named filter: execute copies each FilterModel field into a FilterDataDto and hands it,
 * with the name, to the repository's addFilter.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.toInt
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.services.dtos.filter.FilterDataDto

class SetFilterUseCase(private val api: FilterRepository) : UseCase<SetFilterUseCase.Arguments, Unit>() {

    override suspend fun execute(args: Arguments) {
        // The DTO is built by position, so the argument order must match its constructor.
        // isRequired is nullable, so toInt runs only when it is set and an unset flag reaches the
        // DTO as null.
        api.addFilter(
            args.name,
            FilterDataDto(
                args.model.isRequired?.toInt(),
                args.model.moduleIds,
                args.model.types,
                args.model.deadline,
                args.model.order,
                args.model.countDays,
                args.model.categoryIds,
                args.model.userIds
            )
        )
    }

    data class Arguments(
        val name: String,
        val model: FilterModel
    )
}
