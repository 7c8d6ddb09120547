/*
 * Builds the three fixed rows of the e-mail or phone confirmation step from local strings, with no
 * server call. Every row carries the requested type, and the texts switch on whether that type is
 * "phone".
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.usecase.UseCase

/** The rows of the "confirm your e-mail / phone" step: title, the address field, skip. */
class GetEmailOrPhoneFieldsUseCase(
    private val stringProvider: AuthorizationStringProvider
) : UseCase<GetEmailOrPhoneFieldsUseCase.Arguments, GetEmailOrPhoneFieldsUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        // Any type other than exactly "phone", including a misspelt one, falls back to the e-mail
        // texts.
        val isPhone = args.type == "phone"
        // Rows keep this order: the title (with the subtitle in its hint), the input whose
        // inputType is the type, then the skip button.
        return Result(
            listOf(
                VerificationModel(
                    type = args.type,
                    formType = "title",
                    description = if (isPhone) stringProvider.phoneTitle else stringProvider.emailTitle,
                    hint = if (isPhone) stringProvider.phoneSubtitle else stringProvider.emailSubtitle
                ),
                VerificationModel(
                    type = args.type,
                    formType = "text_input",
                    inputType = args.type,
                    description = if (isPhone) stringProvider.phoneInputHint else stringProvider.emailInputHint
                ),
                VerificationModel(type = args.type, formType = "skip_btn", description = stringProvider.skipText)
            )
        )
    }

    /** [type] is "email" or "phone". */
    class Arguments(val type: String)

    class Result(val data: List<VerificationModel>)
}
