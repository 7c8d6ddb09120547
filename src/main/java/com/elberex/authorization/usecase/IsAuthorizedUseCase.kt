package com.elberex.authorization.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.auth.AuthStorage

/**
 * Whether a user is signed in (an access token is stored).
 */
class IsAuthorizedUseCase(private val authStorage: AuthStorage) : UseCase<Unit, Boolean>() {

    override suspend fun execute(args: Unit): Boolean = !authStorage.accessToken.isNullOrEmpty()
}
