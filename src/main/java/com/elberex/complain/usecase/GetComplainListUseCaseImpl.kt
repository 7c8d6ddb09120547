/*
 * Use case that passes the type and type id of its arguments to the repository and returns the
 * list unchanged.
 */
package com.elberex.complain.usecase

import com.elberex.complain_api.data.ComplainRepository
import com.elberex.complain_api.usecase.GetComplainListUseCase

internal class GetComplainListUseCaseImpl(
    private val repository: ComplainRepository
) : GetComplainListUseCase() {

    override suspend fun execute(args: Arguments): List<Complain> =
        repository.getComplains(args.type, args.typeId)
}
