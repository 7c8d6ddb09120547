package com.elberex.attestation.support_services

import com.elberex.core.new_support_services.SupportServicesCreator

/**
 * The competencies module's support services (module type "competencies"): its drawer description.
 * Its tables are dropped by the evaluations listener.
 */
class CompetenciesSupportServices : SupportServicesCreator {
    override fun getType(): String = "competencies"

    override fun createDescription(moduleId: Int): CompetenciesModuleDescription = CompetenciesModuleDescription(moduleId)
}
