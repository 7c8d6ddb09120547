/*
 * Fetches the licence text from the server and wraps it in a Result.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase

/** The company's licence agreement text (markdown). */
class GetLicenseDataUseCase(
    private val api: AuthRetrofitInteractorService
) : UseCase<GetLicenseDataUseCase.Argument, GetLicenseDataUseCase.Result>() {

    /**
     * No error check is made here; the response's license field is read directly.
     */
    override suspend fun execute(args: Argument): Result = Result(api.getLicense().license)

    class Argument

    class Result(val license: String)
}
