/*
 * Loads the profile form from the server and flattens it into one list of rows: a heading row per
 * named section, then that section's questions as text inputs. Server errors are thrown as
 * CodeException, and a null success body yields an empty list.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException

/**
 * The profile form the company asks new users to fill in: a heading per section, then its
 * questions in order, with the answers given before.
 */
class GetFormFieldsUseCase(
    private val api: AuthRetrofitInteractorService
) : UseCase<Unit, GetFormFieldsUseCase.Result>() {

    override suspend fun execute(args: Unit): Result {
        val response = api.form()
        if (response.isError) throw CodeException(response.error.code, response.error.message)
        val data = mutableListOf<VerificationModel>()
        response.success.orEmpty().forEach { section ->
            if (!section.name.isNullOrEmpty()) {
                // Sections with a null or empty name get no heading, so their questions follow the
                // previous section's rows directly.
                data += VerificationModel(type = "section", formType = "ui", description = section.name)
            }
            // Questions are sorted by position within each section only, and sections keep the
            // server's order. A question with no type becomes "text"; only "dropdown" gives a
            // dropdown input. categoryId holds the question id, which sending the answers keys on.
            section.questions.sortedBy { it.position }.forEach { question ->
                data += VerificationModel(
                    type = question.type ?: "text",
                    formType = "text_input",
                    inputType = if (question.type == "dropdown") "dropdown" else "text",
                    categoryId = question.id,
                    description = question.name.orEmpty(),
                    input = question.answer.orEmpty()
                )
            }
        }
        return Result(data)
    }

    class Result(val data: List<VerificationModel>)
}
