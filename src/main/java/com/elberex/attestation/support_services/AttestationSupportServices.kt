package com.elberex.attestation.support_services

import com.elberex.attestation.AttestationModuleDescription
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.app.BaseApp
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.attestation.sync.AttestationSynchronizationService

/**
 * The evaluations module's support services (module type "evaluations"): its drawer description
 * its part of the full sync (tests and interviews, then competencies) and its listener, which drops
 * the stored tests and interviews on a data drop or a language change.
 */
class AttestationSupportServices : SupportServicesCreator {
    override fun getType(): String = "evaluations"

    override fun createDescription(moduleId: Int): AttestationModuleDescription = AttestationModuleDescription(moduleId)

    override fun createSynchronizable(moduleId: Int): Synchronizable =
        BaseApp.getApplication().assembly.getInstance(AttestationSynchronizationService::class.java)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = AttestationEventListenersManager(moduleId)
}
