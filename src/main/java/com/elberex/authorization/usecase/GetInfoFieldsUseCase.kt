package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.api.Meta
import com.elberex.core.services.CodeException

/**
 * The "about you" step, page by page: the first page starts with the title and the name fields,
 * then each root group of the org hierarchy is a dropdown to choose the user's group in. The rows
 * given out are kept, so that [SendUserInfoUseCase] sends what the user put in them.
 */
class GetInfoFieldsUseCase(
    private val api: AuthRetrofitInteractorService,
    private val stringProvider: AuthorizationStringProvider
) : UseCase<GetInfoFieldsUseCase.Arguments, GetInfoFieldsUseCase.Result>() {

    internal val fields = mutableListOf<VerificationModel>()

    override suspend fun execute(args: Arguments): Result {
        val response = api.getRootGroups(args.page)
        if (response.isError) throw CodeException(response.error.code, response.error.message)
        val data = mutableListOf<VerificationModel>()
        if (args.page <= 1) {
            fields.clear()
            data += VerificationModel(type = "title", formType = "title", description = stringProvider.infoTitle, hint = stringProvider.infoSubtitle)
            data += VerificationModel(type = "first_name", formType = "text_input", description = stringProvider.infoFirstNameHint)
            data += VerificationModel(type = "last_name", formType = "text_input", description = stringProvider.infoLastNameHint)
        }
        response.success?.items.orEmpty().forEach { group ->
            data += VerificationModel(
                type = "group",
                formType = "text_input",
                inputType = "dropdown",
                categoryId = group.id,
                description = group.name.orEmpty()
            )
        }
        fields += data
        return Result(response.success?.meta, data)
    }

    class Arguments(val page: Int)

    class Result(val meta: Meta?, val data: List<VerificationModel>)
}
