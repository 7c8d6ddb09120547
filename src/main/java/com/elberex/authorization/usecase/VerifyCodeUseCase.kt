/*
 * Sends a recovery code to the authorization API with its type, preferred type, login and the
 * company id. It throws CodeException with the server's error code and message when the response
 * is an error; otherwise it returns an empty Result.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.CodeException

class VerifyCodeUseCase(
    private val api: AuthRetrofitInteractorService
) : UseCase<VerifyCodeUseCase.Argument, VerifyCodeUseCase.Result>() {

    /**
     * The company id is read once from the application assembly at construction. The assembly must
     * be ready then, and later changes to the id are not seen.
     */
    private val companyId: Int = BaseApp.application
        .assembly.getInstance(CompanyIdProvider::class.java).get()

    override suspend fun execute(args: Argument): Result {
        val response = api.validateRecoveryCode(
            type = args.type,
            preferredType = args.preferredType,
            input = args.login,
            companyId = companyId,
            code = args.code,
        )

        if (response.isError) throw CodeException(
            response.error.code,
            response.error.message
        )
        return Result()
    }

    class Argument(
        val type: String,
        val preferredType: String,
        val login: String,
        val code: String
    )

    /**
     * Carries no data, and a returned Result only signals that the code was accepted.
     */
    class Result()
}
