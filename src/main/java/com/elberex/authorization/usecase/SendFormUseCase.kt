package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.services.CodeException

/**
 * Sends the answers of the profile form. Questions the server rejects (error 1007 with the
 * question ids in its log) are marked on the rows; any other error fails.
 */
class SendFormUseCase(
    private val api: AuthRetrofitInteractorService
) {

    suspend fun sendResponse(items: List<VerificationModel>): Result {
        val answers = items
            .filter { it.formType == "text_input" && it.categoryId != null }
            .associate { it.categoryId!! to it.input }
        val response = api.sendForm(answers)
        items.forEach { it.hasError = false }
        if (!response.isError) return Result(items, isAccepted = true)

        val rejected = (response.error.log as? Map<*, *>)?.keys?.map { it.toString() }
        if (response.error.code != VALIDATION_ERROR || rejected == null) {
            throw CodeException(response.error.code, response.error.message)
        }
        items.filter { it.categoryId?.toString() in rejected }.forEach { it.hasError = true }
        return Result(items, isAccepted = false)
    }

    class Result(val data: List<VerificationModel>, val isAccepted: Boolean)

    private companion object {
        const val VALIDATION_ERROR = 1007
    }
}
