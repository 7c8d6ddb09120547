package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase

/** The rows of the "enter the code we sent to ..." step: title, the code field, skip. */
class GetCodeFieldsUseCase(
    private val stringProvider: AuthorizationStringProvider
) : UseCase<GetCodeFieldsUseCase.Arguments, GetCodeFieldsUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result = Result(
        listOf(
            VerificationModel(
                type = args.type,
                formType = "title",
                description = if (args.type == "phone") stringProvider.codePhoneTitle else stringProvider.codeEmailTitle,
                hint = stringProvider.getCodeSubtitle(args.input)
            ),
            VerificationModel(
                type = "code",
                formType = "text_input",
                inputType = "code",
                description = stringProvider.codeInputHint
            ),
            VerificationModel(type = args.type, formType = "skip_btn", description = stringProvider.skipText)
        )
    )

    /** [type] is "email" or "phone", [input] the address the code went to. */
    class Arguments(val type: String, val input: String)

    class Result(val data: List<VerificationModel>)
}
