package com.elberex.core.screens.certificates

import com.elberex.core.data.Certificate
import com.elberex.objectstore.DaoExtender
import com.elberex.objectstore.DaoProvider
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The certificates the app has received with the statistics of programs, tracks and tests,
 * kept in the local database so that they can be shown offline.
 */
@Singleton
class CertificateProvider @Inject constructor(
    daoProvider: DaoProvider
) : DaoExtender<Any, Certificate>(daoProvider, Certificate::class.java) {

    /** The certificate of one program, track or test, if the app has it. */
    fun getCertificate(entityType: String, entityId: Int): Certificate? =
        getList().firstOrNull { it.id.entityType == entityType && it.id.entityId == entityId }
}
