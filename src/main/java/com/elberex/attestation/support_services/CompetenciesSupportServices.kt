package com.elberex.attestation.support_services

import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.app.BaseApp
import com.elberex.core.services.synchronization.Synchronizable
import com.elberex.attestation.sync.competencies.CompetenciesSynchronizationService

/**
 * The competencies module's support services (module type "competencies"): its drawer description
 * and its part of the full sync.
 * Its tables are dropped by the evaluations listener.
 */
class CompetenciesSupportServices : SupportServicesCreator {
    override fun getType(): String = "competencies"

    override fun createDescription(moduleId: Int): CompetenciesModuleDescription = CompetenciesModuleDescription(moduleId)

    override fun createSynchronizable(moduleId: Int): Synchronizable =
        BaseApp.getApplication().assembly.getInstance(CompetenciesSynchronizationService::class.java)
}
