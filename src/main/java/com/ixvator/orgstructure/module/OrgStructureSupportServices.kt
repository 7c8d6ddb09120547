/*
 * Registers the module under the type "org_structure" and creates its description for a given
 * module id.
 */
package com.ixvator.orgstructure.module

import com.elberex.core.new_support_services.SupportServicesCreator

class OrgStructureSupportServices : SupportServicesCreator {

    override fun getType(): String = "org_structure"

    override fun createDescription(moduleId: Int): OrgStructureModuleDescription =
        OrgStructureModuleDescription(moduleId)

}
