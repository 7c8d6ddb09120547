/*
 * Fetches one page of answer options for the dropdown question with the given id, filtered by the
 * search text, and maps them to plain id and name items. A server error is thrown as a
 * CodeException.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException

/** A page of the answers a dropdown question offers, found by [Arguments.query]. */
class GetFormDropDownFieldsUseCase(
    private val api: AuthRetrofitInteractorService
) : UseCase<GetFormDropDownFieldsUseCase.Arguments, GetFormDropDownFieldsUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val response = api.getFormDropDownItems(args.id, args.page, args.query)
        // The error is checked before success is read, so a failed call carries the server's code
        // and message.
        if (response.isError) throw CodeException(response.error.code, response.error.message)
        val page = response.success
        return Result(
            data = page.items.map { FormDropDownItemModel(it.id, it.name.orEmpty()) },
            isLastPage = page.isLastPage
        )
    }

    /**
     * id is the dropdown question's id; page and query select the slice of options.
     */
    class Arguments(val id: Int, val page: Int, val query: String)

    class Result(val data: List<FormDropDownItemModel>, val isLastPage: Boolean)
}
