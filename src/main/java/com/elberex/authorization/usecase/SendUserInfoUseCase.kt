package com.elberex.authorization.usecase

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.services.CodeException

/**
 * Sends the "about you" step as the user filled it in (the rows [GetInfoFieldsUseCase] gave
 * out): the typed fields by their key, the chosen group under each root group. The answer names
 * the fields the server rejected (by key or root group id); none means accepted.
 */
class SendUserInfoUseCase(
    private val api: AuthRetrofitInteractorService,
    private val getInfoFieldsUseCase: GetInfoFieldsUseCase
) {

    suspend operator fun invoke(args: Unit): Result {
        val fields = getInfoFieldsUseCase.fields
        val values = fields
            .filter { it.formType == "text_input" && it.inputType != "dropdown" }
            .associate { it.type to it.input }
        val groups = fields
            .filter { it.inputType == "dropdown" && it.categoryId != null }
            .associate { it.categoryId.toString() to it.dropDownSelectedId }
        val response = api.verifyUserInfo(values, groups)
        if (!response.isError) return Result(emptyMap())
        val errors = response.error.log as? Map<*, *>
            ?: throw CodeException(response.error.code, response.error.message)
        return Result(errors.entries.associate { it.key.toString() to it.value })
    }

    class Result(val errors: Map<String, Any?>)
}
