package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.RestorePasswordDataModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.CodeException

/** Asks the server to send a password recovery code to the user's e-mail or phone. */
class GetRestorePasswordCodeUseCase(
    private val api: AuthRetrofitInteractorService,
    private val companyIdProvider: CompanyIdProvider
) : UseCase<GetRestorePasswordCodeUseCase.Argument, GetRestorePasswordCodeUseCase.Result>() {

    override suspend fun execute(args: Argument): Result {
        val response = api.getRecoveryCode(args.type, args.preferredType, companyIdProvider.get(), args.login)
        response.error?.let { throw CodeException(it.code, it.message) }
        val bean = response.success
        return Result(bean?.let { RestorePasswordDataModel(it.resendTime, it.expireTime) } ?: RestorePasswordDataModel(0, 0))
    }

    /** type: what the login is ("email" or "phone"); preferredType: where to send the code. */
    class Argument(val type: String, val preferredType: String, val login: String)

    class Result(val data: RestorePasswordDataModel)
}
