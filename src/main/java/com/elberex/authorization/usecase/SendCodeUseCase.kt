package com.elberex.authorization.usecase

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException

/** Sends the confirmation code the user typed; a wrong code fails with the server's error. */
class SendCodeUseCase(
    private val api: AuthRetrofitInteractorService
) : UseCase<SendCodeUseCase.Arguments, SendCodeUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        val response = if (args.type == "phone") api.sendPhoneCode(args.code) else api.sendEmailCode(args.code)
        if (response.isError) throw CodeException(response.error.code, response.error.message)
        return Result()
    }

    /** [type] is "email" or "phone". */
    class Arguments(val type: String, val code: String)

    class Result
}
