/*
 * Reads a saved filter by its name from FilterRepository and copies its values into a FilterModel
 * field by field.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.toBoolean
import com.elberex.myteam.data.FilterRepository
import com.elberex.myteam.data.models.FilterModel

/**
 * The filter saved under a name; an empty filter when none is saved.
 */
class GetFilterUseCase(private val api: FilterRepository) : UseCase<String, FilterModel>() {

    override suspend fun execute(args: String): FilterModel {
        // A missing filter or a missing value leaves every FilterModel field null. isRequired is
        // converted with toBoolean.
        val value = api.get(args)?.value
        return FilterModel(
            value?.isRequired?.toBoolean(),
            value?.moduleIds,
            value?.types,
            value?.deadline,
            value?.order,
            value?.countDays,
            value?.categoryIds,
            value?.userIds
        )
    }
}
