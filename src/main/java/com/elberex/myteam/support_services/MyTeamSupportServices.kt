package com.elberex.myteam.support_services

import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.myteam.MyTeamModuleDescription

/**
 * The my-team module's support services (module type "team"): its drawer description and its
 * listener, which clears the chosen team on a data drop or a group change.
 */
class MyTeamSupportServices : SupportServicesCreator {
    override fun getType(): String = "team"

    override fun createDescription(moduleId: Int): MyTeamModuleDescription = MyTeamModuleDescription(moduleId)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = MyTeamEventListener(moduleId)
}
