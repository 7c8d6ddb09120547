/*
 * Saves whether biometric authentication is used by passing the flag from Arguments straight to
 * UserStorage.
 */
package com.elberex.authorization.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.user.UserStorage

class SetBiometricUsagesUseCase(
    private val userStorage: UserStorage,
) : UseCase<SetBiometricUsagesUseCase.Arguments, Unit>() {

    override suspend fun execute(args: Arguments) {
        userStorage.setUseBiometric(args.useBiometric)
    }

    class Arguments(val useBiometric: Boolean)
}
