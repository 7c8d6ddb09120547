package com.elberex.core.screens.certificates.certificate.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.Certificate
import com.elberex.core.screens.certificates.CertificateProvider

/**
 * The certificate of one program, track or test, from the certificates the app has stored.
 */
class GetCertificateUseCase(
    private val certificateProvider: CertificateProvider
) : UseCase<GetCertificateUseCase.Argument, Certificate>() {

    override suspend fun execute(args: Argument): Certificate =
        certificateProvider.getCertificate(args.entityType, args.entityId)
            ?: throw NoSuchElementException("No certificate for ${args.entityType} ${args.entityId}")

    class Argument(
        val entityType: String,
        val entityId: Int
    )
}
