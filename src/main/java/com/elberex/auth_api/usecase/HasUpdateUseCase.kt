package com.elberex.auth_api.usecase

import com.elberex.common_utils.usecase.UseCase

/**
 * Whether the store has a newer build of the app than this one.
 */
abstract class HasUpdateUseCase : UseCase<Unit, Boolean>()
