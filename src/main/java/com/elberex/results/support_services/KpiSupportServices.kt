package com.elberex.results.support_services

import com.elberex.core.new_support_services.SupportServicesCreator

/**
 * The KPI part of the results (type "kpi"): its description gives the KPI screens their title.
 */
class KpiSupportServices : SupportServicesCreator {

    override fun getType(): String = "kpi"

    override fun createDescription(moduleId: Int): Any = KpiModuleDescription(moduleId)
}
