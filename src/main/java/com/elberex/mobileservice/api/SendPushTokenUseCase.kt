package com.elberex.mobileservice.api

import com.elberex.common_utils.usecase.UseCase

/**
 * Registers the device's push token with the backend: the given one (after a token refresh), or
 * with no arguments the platform's current token (each start of the main screen).
 */
class SendPushTokenUseCase(
    private val repository: MobileServiceRepository
) : UseCase<SendPushTokenUseCase.Arguments?, Unit>() {

    class Arguments(val token: String)

    override suspend fun execute(args: Arguments?) {
        repository.mobileService.sendPushToken(args?.token)
    }
}
