package com.elberex.discover.support_services

import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.discover.DiscoverModuleDescription

/**
 * The discover module's support services (module type "discovers"): its drawer description and its
 * listener, which drops the stored videos and categories on a data drop.
 */
class DiscoverSupportServices : SupportServicesCreator {
    override fun getType(): String = "discovers"

    override fun createDescription(moduleId: Int): DiscoverModuleDescription = DiscoverModuleDescription(moduleId)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = DiscoverEventListenersManager(moduleId)
}
