package com.elberex.auth_api.usecase

import com.elberex.common_utils.usecase.UseCase

/**
 * Signs the user out: drops the session and the user's data.
 */
abstract class LogoutUseCase : UseCase<Unit, Unit>()
