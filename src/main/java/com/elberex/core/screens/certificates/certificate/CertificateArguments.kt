package com.elberex.core.screens.certificates.certificate

import com.elberex.screens.ScreenArguments

/**
 * Whose certificates to show: the kind of entity ("learning_programs", "trajectory", "test", ...)
 * and its id.
 */
class CertificateArguments(
    val entityType: String,
    val id: Int
) : ScreenArguments
