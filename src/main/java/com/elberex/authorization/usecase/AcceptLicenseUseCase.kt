/*
 * Posts the licence acceptance. Only on a response without an error does it mark the licence
 * accepted in LicenseStorage and clear the pending flag in UserVerificationStorage.
 */
package com.elberex.authorization.usecase

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.CodeException
import com.elberex.core.services.auth.LicenseStorage

/** Accepts the licence agreement; the sign-in flow then stops asking for it. */
class AcceptLicenseUseCase(
    private val api: AuthRetrofitInteractorService,
    private val licenseStorage: LicenseStorage,
    private val verificationStorage: UserVerificationStorage
) : UseCase<AcceptLicenseUseCase.Argument, Unit>() {

    override suspend fun execute(args: Argument) {
        val response = api.acceptLicense()
        // Throwing first leaves both stores unchanged, so a failed call keeps the licence step
        // pending.
        response.error?.let { throw CodeException(it.code, it.message) }
        licenseStorage.setLicenseAccepted()
        verificationStorage.setNeedToAcceptLicense(false)
    }

    class Argument
}
