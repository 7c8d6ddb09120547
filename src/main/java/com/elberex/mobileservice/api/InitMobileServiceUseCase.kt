package com.elberex.mobileservice.api

import com.elberex.common_utils.usecase.UseCase

/**
 * Sets up the device's mobile services when the app starts.
 */
class InitMobileServiceUseCase(
    private val repository: MobileServiceRepository
) : UseCase<Unit, Unit>() {

    override suspend fun execute(args: Unit) {
        repository.mobileService.initialize()
    }
}
