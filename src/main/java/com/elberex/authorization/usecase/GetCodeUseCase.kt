package com.elberex.authorization.usecase

import com.elberex.authorization.data.models.VerifyModel
import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException

/** Asks the server to send a confirmation code to the user's e-mail or phone. */
class GetCodeUseCase(
    private val api: AuthRetrofitInteractorService
) : UseCase<GetCodeUseCase.Arguments, GetCodeUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val response = if (args.type == "phone") api.verifyPhone(args.address) else api.verifyEmail(args.address)
        if (response.isError) throw CodeException(response.error.code, response.error.message)
        val verified = response.success.verified
        return Result(VerifyModel(verified.resendTime, verified.expireTime))
    }

    /** [type] is "email" or "phone". */
    class Arguments(val type: String, val address: String)

    class Result(val data: VerifyModel)
}
